// Stand-in for the host's manifest manager: creates manifests and keeps them, one file each
// (<id>.manifest), in a data folder from settings; hands a manifest out as a jar stream for an
// agent and takes one back from such a stream.
package atg.deployment.manifest;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

public class ManifestManager extends GenericService {
  static final String SUFFIX = ".manifest";
  static final String JAR_ENTRY = "manifest.ser";

  File mDirectory = new File("target/deployment/manifests");
  /** Manifests handed out, by id, so that callers share one instance. */
  final Map<String, Manifest> mManifests = new HashMap<>();

  public File getDirectory() { return mDirectory; }
  public void setDirectory(File pDirectory) { mDirectory = pDirectory; }

  public void doStartService() throws ServiceException {
    if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
      throw new ServiceException("Cannot create the manifest folder " + mDirectory);
    }
  }

  /** A new, empty manifest; an older manifest of the same id is deleted. */
  public synchronized Manifest createManifest(String pId) throws ManifestException {
    if (pId == null || pId.isEmpty()) throw new ManifestException("A manifest needs an id");
    deleteManifest(pId);
    Manifest manifest = new Manifest(pId, this);
    mManifests.put(pId, manifest);
    return manifest;
  }

  /** The manifest of that id, or null when there is none. */
  public synchronized Manifest getManifest(String pId) throws ManifestException {
    Manifest manifest = mManifests.get(pId);
    if (manifest == null) {
      manifest = load(pId);
      if (manifest != null) mManifests.put(pId, manifest);
    }
    return manifest;
  }

  /** A fresh copy of the stored manifest; fails when there is none. */
  public Manifest reloadManifest(String pId) throws ManifestException {
    Manifest manifest = load(pId);
    if (manifest == null) throw new ManifestException("No manifest " + pId + " in " + mDirectory);
    return manifest;
  }

  /** Deletes the manifest of that id, if any. */
  public synchronized void deleteManifest(String pId) throws ManifestException {
    mManifests.remove(pId);
    File file = fileOf(pId);
    if (file.exists() && !file.delete()) throw new ManifestException("Cannot delete " + file);
  }

  /** Every stored manifest; unreadable files are logged and left out. */
  public synchronized Collection listManifests() {
    List manifests = new ArrayList();
    File[] files = mDirectory.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      if (!name.endsWith(SUFFIX)) continue;
      try {
        Manifest m = getManifest(unescape(name.substring(0, name.length() - SUFFIX.length())));
        if (m != null) manifests.add(m);
      } catch (ManifestException e) {
        if (isLoggingWarning()) logWarning("Cannot read " + files[i] + ": " + e.getMessage());
      }
    }
    return manifests;
  }

  /** The stored manifest as a jar stream, or null when there is none. */
  public InputStream getManifestJarInputStream(String pId) throws ManifestException {
    File file = fileOf(pId);
    if (!file.isFile()) return null;
    try (InputStream in = new FileInputStream(file)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (JarOutputStream jar = new JarOutputStream(bytes)) {
        jar.putNextEntry(new JarEntry(JAR_ENTRY));
        in.transferTo(jar);
        jar.closeEntry();
      }
      return new ByteArrayInputStream(bytes.toByteArray());
    } catch (IOException e) {
      throw new ManifestException("Cannot read " + file, e);
    }
  }

  /** Stores the manifest carried by a jar stream (as getManifestJarInputStream makes) and returns it. */
  public synchronized Manifest installManifestJar(InputStream pJar) throws ManifestException {
    try (JarInputStream jar = new JarInputStream(pJar)) {
      for (JarEntry e; (e = jar.getNextJarEntry()) != null;) {
        if (!JAR_ENTRY.equals(e.getName())) continue;
        Manifest manifest = read(new ObjectInputStream(jar));
        store(manifest);
        mManifests.put(manifest.getId(), manifest);
        return manifest;
      }
    } catch (IOException e) {
      throw new ManifestException("Cannot read the manifest jar", e);
    }
    throw new ManifestException("No manifest in the jar");
  }

  /** True when a complete manifest of that id is stored. */
  public boolean hasCompleteManifest(String pId) {
    try {
      Manifest m = load(pId);
      return m != null && m.isComplete();
    } catch (ManifestException e) {
      return false;
    }
  }

  //-------------------------------------

  /** Writes the manifest to its file. */
  synchronized void store(Manifest pManifest) throws ManifestException {
    mDirectory.mkdirs();
    File file = fileOf(pManifest.getId());
    File temp = new File(mDirectory, file.getName() + ".tmp");
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
      out.writeObject(pManifest);
    } catch (IOException e) {
      temp.delete();
      throw new ManifestException("Cannot write " + file, e);
    }
    if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
      throw new ManifestException("Cannot replace " + file);
    }
  }

  /** Reads the stored manifest; null when there is none. */
  Manifest load(String pId) throws ManifestException {
    File file = fileOf(pId);
    if (!file.isFile()) return null;
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      return read(in);
    } catch (IOException e) {
      throw new ManifestException("Cannot read " + file, e);
    }
  }

  Manifest read(ObjectInputStream pIn) throws ManifestException {
    try {
      Object o = pIn.readObject();
      if (!(o instanceof Manifest)) throw new ManifestException("Not a manifest: " + o);
      Manifest manifest = (Manifest) o;
      manifest.mManager = this;
      return manifest;
    } catch (IOException | ClassNotFoundException e) {
      throw new ManifestException("Cannot read a manifest", e);
    }
  }

  File fileOf(String pId) { return new File(mDirectory, escape(pId) + SUFFIX); }

  /** Ids may hold any character; file names keep letters, digits, '-', '_' and '.' and escape the rest. */
  static String escape(String pId) {
    StringBuilder b = new StringBuilder();
    for (char c : pId.toCharArray()) {
      if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') b.append(c);
      else b.append('%').append(String.format("%04x", (int) c));
    }
    return b.toString();
  }

  static String unescape(String pName) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pName.length(); i++) {
      char c = pName.charAt(i);
      if (c == '%' && i + 4 < pName.length()) {
        b.append((char) Integer.parseInt(pName.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        b.append(c);
      }
    }
    return b.toString();
  }
}
