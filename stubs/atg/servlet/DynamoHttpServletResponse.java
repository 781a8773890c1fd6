// Stand-in for the host's response: keeps the redirect sent, the status, headers, content type,
// locale and the body written, for the caller to read back.
package atg.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class DynamoHttpServletResponse {
  DynamoHttpServletRequest mRequest;
  final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
  final Map<String, String> mHeaders = new LinkedHashMap<>();
  ServletOutputStream mOutputStream;
  PrintWriter mWriter;
  String mRedirect;
  String mContentType;
  String mCharacterEncoding;
  Locale mLocale;
  int mStatus = 200;

  public DynamoHttpServletRequest getRequest() { return mRequest; }

  /** Redirects to the URL as given. */
  public void sendRedirect(String pURL) throws IOException {
    if (isCommitted()) throw new IllegalStateException("Response already committed, cannot redirect to " + pURL);
    mRedirect = pURL;
    mStatus = 302;
    mHeaders.put("Location", pURL);
  }

  /** Redirects to a URL of this application: a path from the root gets the context path. */
  public void sendLocalRedirect(String pURL, DynamoHttpServletRequest pRequest) throws IOException {
    String url = pURL;
    if (url != null && url.startsWith("/") && pRequest != null && !pRequest.getContextPath().isEmpty()
        && !url.startsWith(pRequest.getContextPath() + "/")) {
      url = pRequest.getContextPath() + url;
    }
    sendRedirect(url);
  }

  /** The URL of the redirect sent, or null. */
  public String getRedirect() { return mRedirect; }

  public boolean isCommitted() { return mRedirect != null; }

  public void sendError(int pStatus, String pMessage) throws IOException {
    mStatus = pStatus;
    if (pMessage != null) getWriter().print(pMessage);
  }

  public int getStatus() { return mStatus; }
  public void setStatus(int pStatus) { mStatus = pStatus; }

  public void setHeader(String pName, String pValue) { mHeaders.put(pName, pValue); }
  public void addHeader(String pName, String pValue) {
    mHeaders.merge(pName, pValue, (a, b) -> a + ", " + b);
  }
  public String getHeader(String pName) { return mHeaders.get(pName); }

  public void setContentType(String pType) {
    mContentType = pType;
    int at = pType == null ? -1 : pType.toLowerCase().indexOf("charset=");
    if (at >= 0) mCharacterEncoding = pType.substring(at + 8).trim();
  }
  public String getContentType() { return mContentType; }

  public void setCharacterEncoding(String pEncoding) { mCharacterEncoding = pEncoding; }
  public String getCharacterEncoding() { return mCharacterEncoding != null ? mCharacterEncoding : "UTF-8"; }

  /** Null until set. */
  public Locale getLocale() { return mLocale; }
  public void setLocale(Locale pLocale) { mLocale = pLocale; }

  public ServletOutputStream getOutputStream() {
    if (mOutputStream == null) {
      mOutputStream = new ServletOutputStream() {
        public void write(int pByte) { mBody.write(pByte); }
        public void write(byte[] pBytes, int pOffset, int pLength) { mBody.write(pBytes, pOffset, pLength); }
        public boolean isReady() { return true; }
        public void setWriteListener(WriteListener pListener) {}
      };
    }
    return mOutputStream;
  }

  /** Text written here goes into the same body, flushed at once. */
  public PrintWriter getWriter() {
    if (mWriter == null) {
      mWriter = new PrintWriter(new OutputStreamWriter(getOutputStream(), Charset.forName(getCharacterEncoding())), true) {
        public void write(String pText, int pOffset, int pLength) { super.write(pText, pOffset, pLength); flush(); }
        public void write(char[] pText, int pOffset, int pLength) { super.write(pText, pOffset, pLength); flush(); }
        public void write(int pChar) { super.write(pChar); flush(); }
      };
    }
    return mWriter;
  }

  /** The body written so far. */
  public byte[] getOutputBytes() {
    if (mWriter != null) mWriter.flush();
    return mBody.toByteArray();
  }

  /** The body written so far, as text in the response's encoding. */
  public String getOutputString() {
    return new String(getOutputBytes(), mCharacterEncoding != null ? Charset.forName(mCharacterEncoding) : StandardCharsets.UTF_8);
  }
}
