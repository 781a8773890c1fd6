/*
 * Describes the History item to bean introspection with one bean descriptor and one property
 * descriptor per property. Display names and labels are keyed into the
 * "atg.epub.PublishingRepositoryResources" bundle, both for the bean and for each property. Each
 * property also carries a flat array of alternating keys and values with its data-model flags. The
 * bean level adds a sort string, two category priorities and two stored objects. Those two
 * objects, supported queries and references, are rebuilt from hex text by deserialize when the
 * constructor runs.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.BeanDescriptorImpl;
import atg.repository.tojava.runtime.BeanInfoImpl;
import atg.repository.tojava.runtime.PropertyDescriptorImpl;

import java.beans.IntrospectionException;

/**
 * Bean info describing the History repository item and its properties.
 *
 * @see History
 */

public class _History_ImplBeanInfo extends BeanInfoImpl
{
  /**
   * All metadata is built inside the constructor, so any failure surfaces as the declared
   * IntrospectionException when the bean info is created. No state is kept beyond what the
   * superclass holds.
   */
  public _History_ImplBeanInfo() throws IntrospectionException
  {
    // The seven property descriptors are listed alphabetically. Every one marks cascades and
    // required as false, and cacheable, queryable, readable and writable as true. Only id has
    // IsIdProperty true and the true flag in the eighth argument, and its fifth argument
    // "historyId" differs from its name. Only actionParams is a collection and multi-valued, with
    // type "list". Only actionParams and timestamp carry a DefaultValue, and each is rebuilt by
    // deserialize. The metadata arrays pair each key with the value after it, so adding a key
    // without its value shifts every later pair.
    super(new BeanDescriptorImpl( atg.epub.project.History.class,
                                  "atg.epub.PublishingRepositoryResources",
                                  "History",
                                  "itemDescriptorHistory",
                                  "History",
                                  null,
                                  false,
                                  false,
                                  false,
                                  new Object[] {
                                    "atg.datamodel.DisplaySortString", "history",
                                    "atg.repository.query.SupportedQueries", deserialize( "aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000" ),
                                    "categoryInfoPriority", "20",
                                    "resourceBundle", "atg.epub.PublishingRepositoryResources",
                                    "categoryBasicsPriority", "10",
                                    "references", deserialize( "aced0005737200116a6176612e7574696c2e48617368536574ba44859596b8b7340300007870770c000000083f400000000000027372002a6174672e616461707465722e7574696c2e5265706f7369746f72795574696c73245265666572656e636556c65a1ade1426130200034c00136d4974656d44657363726970746f724e616d657400124c6a6176612f6c616e672f537472696e673b4c000d6d50726f70657274794e616d6571007e00034c000f6d5265706f7369746f72794e616d6571007e0003787074000770726f63657373740007686973746f7279707371007e000274000770726f6a656374740007686973746f72797078" )
                                  }),
                        new PropertyDescriptorImpl[] {
                          new PropertyDescriptorImpl("action", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "Action", "action", "Action", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.TypeName", "string",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("actionParams", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "Action parameters", "actionParams", "Action parameters", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.TRUE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.TRUE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.DefaultValue", deserialize( "aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78" ),
                            "atg.datamodel.TypeName", "list",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("actionType", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "Action type", "actionType", "Action type", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.TypeName", "string",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("description", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "Description", "description", "Description", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.TypeName", "string",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("id", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "History id", "historyId", "History id", null, true, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.TRUE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.TypeName", "string",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("profile", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "User", "profile", "User", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.TypeName", "string",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                          new PropertyDescriptorImpl("timestamp", atg.epub.project.History.class, "atg.epub.PublishingRepositoryResources", "Timestamp", "timestamp", "Timestamp", null, false, false, false, null, false, false, new Object[] {
                            "atg.datamodel.IsCascadeDelete", Boolean.FALSE,
                            "atg.datamodel.IsCascadeInsert", Boolean.FALSE,
                            "atg.datamodel.IsCascadeUpdate", Boolean.FALSE,
                            "atg.datamodel.IsCacheable", Boolean.TRUE,
                            "atg.datamodel.IsCollectionOrMap", Boolean.FALSE,
                            "atg.datamodel.IsDerived", Boolean.FALSE,
                            "atg.datamodel.IsIdProperty", Boolean.FALSE,
                            "atg.datamodel.IsMultiValued", Boolean.FALSE,
                            "atg.datamodel.IsQueryable", Boolean.TRUE,
                            "atg.datamodel.IsRequired", Boolean.FALSE,
                            "atg.datamodel.IsReadable", Boolean.TRUE,
                            "atg.datamodel.IsWritable", Boolean.TRUE,
                            "atg.datamodel.DefaultValue", deserialize( "aced0005737200126a6176612e73716c2e54696d657374616d702618d5c80153bf650200014900056e616e6f737872000e6a6176612e7574696c2e44617465686a81014b59741903000078707708000001296d65866878121eac00" ),
                            "atg.datamodel.TypeName", "timestamp",
                            "resourceBundle", "atg.epub.PublishingRepositoryResources" }),
                        });
  } // constructor

}
