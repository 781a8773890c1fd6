/*
 * Describes the topology definition item type to JavaBeans introspection with one bean descriptor
 * for the type and one property descriptor for each of its four properties: id, primary, targets
 * and version. Every display string is keyed to the same resource bundle. Every descriptor carries
 * an attribute array read as alternating name and value entries. All descriptors are built in the
 * constructor and handed to the superclass, so the class keeps no state and adds no methods of its
 * own.
 */
package atg.epub.project;

import java.beans.IntrospectionException;

/**
 * The runtime BeanInfoImpl superclass receives and serves the descriptors. A repository property
 * that is added or renamed needs a matching PropertyDescriptorImpl in the constructor's array, or
 * introspection will not show it.
 */
public class _TopologyDef_ImplBeanInfo extends atg.repository.tojava.runtime.BeanInfoImpl {
	/**
	 * The constructor declares IntrospectionException, so code that creates this BeanInfo directly
	 * must handle it. If the super call throws, no instance exists, so no half-built descriptor
	 * set can be seen. The bean descriptor's attributes include category priorities given as the
	 * strings "10" for basics and "20" for info, and uiwritable "false". They also include a
	 * supported-queries value rebuilt from serialized bytes by deserialize rather than written as
	 * a literal.
	 */
	public _TopologyDef_ImplBeanInfo() throws IntrospectionException {
		// The four property descriptors share most attribute values and differ in a few. Only id
		// is marked IsIdProperty true. Primary adds DefaultValue false. Targets is the only
		// collection: it is marked IsCollectionOrMap and IsMultiValued, typed "list" with
		// ComponentType TargetDef, and given a deserialized default. Version is the only one with
		// IsWritable false and is typed "int". As a worked count, id's array holds 14 name/value
		// pairs (28 entries), primary 15, targets 16 and version 14. New attributes must be added
		// as whole pairs to keep names and values aligned.
		super(
			new atg.repository.tojava.runtime.BeanDescriptorImpl(
				atg.epub.project.TopologyDef.class,
				"atg.epub.PublishingRepositoryResources",
				"Deployment Topology Definition",
				"topologyDescriptorTarget",
				"Deployment Topology Definition",
				null,
				false,
				false,
				false,
				new Object[] {
					"atg.datamodel.DisplaySortString", "deployment topology definition", 
					"atg.repository.query.SupportedQueries", deserialize("aced0005737200256174672e7265706f7369746f72792e71756572792e537570706f727465645175657269657315a1c91561aab9b40200185a00126d416e645175657279537570706f727465645a00196d436f6d70617269736f6e5175657279537570706f727465645a00216d436f6e7374616e74517565727945787072657373696f6e537570706f727465645a001e6d436f756e74517565727945787072657373696f6e537570706f727465645a00226d456c656d656e744174517565727945787072657373696f6e537570706f727465645a00186d496e466f6c646572735175657279537570706f727465645a001a6d496e636c75646573416c6c5175657279537570706f727465645a001a6d496e636c75646573416e795175657279537570706f727465645a001b6d496e636c756465734974656d5175657279537570706f727465645a00176d496e636c756465735175657279537570706f727465645a00206d496e6465784f66517565727945787072657373696f6e537570706f727465645a00156d49734e756c6c5175657279537570706f727465645a00166d4d6174636849645175657279537570706f727465645a00126d4e6f745175657279537570706f727465645a00116d4f725175657279537570706f727465645a00206d5061747465726e4d6174636849676e6f726543617365537570706f727465645a001b6d5061747465726e4d617463685175657279537570706f727465645a002d6d50726f70657274794f6645787072657373696f6e517565727945787072657373696f6e537570706f727465645a00216d50726f7065727479517565727945787072657373696f6e537570706f727465645a001b6d5265666572656e63656442795175657279537570706f727465645a001c6d5465787453656172636850726f7065727479537570706f727465645a00196d546578745365617263685175657279537570706f727465645a001c6d556e636f6e73747261696e65645175657279537570706f727465645b00126d54657874536561726368466f726d6174737400135b4c6a6176612f6c616e672f537472696e673b78700101010000010001010100010101010101010101000101757200135b4c6a6176612e6c616e672e537472696e673badd256e7e91d7b47020000787000000000"), 
					"categoryInfoPriority", "20", 
					"uiwritable", "false", 
					"resourceBundle", "atg.epub.PublishingRepositoryResources", 
					"categoryBasicsPriority", "10"
				}
			),
			new atg.repository.tojava.runtime.PropertyDescriptorImpl[] {
				new atg.repository.tojava.runtime.PropertyDescriptorImpl(
					"id",
					atg.epub.project.TopologyDef.class,
					"atg.epub.PublishingRepositoryResources",
					"Topology ID",
					"topologyId",
					"Topology ID",
					null,
					true,
					false,
					false,
					null,
					false,
					false,
					new Object[] {
						"atg.datamodel.IsCascadeDelete", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeInsert", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeUpdate", Boolean.valueOf(false), 
						"atg.datamodel.IsCacheable", Boolean.valueOf(true), 
						"atg.datamodel.IsCollectionOrMap", Boolean.valueOf(false), 
						"atg.datamodel.IsDerived", Boolean.valueOf(false), 
						"atg.datamodel.IsIdProperty", Boolean.valueOf(true), 
						"atg.datamodel.IsMultiValued", Boolean.valueOf(false), 
						"atg.datamodel.IsQueryable", Boolean.valueOf(true), 
						"atg.datamodel.IsRequired", Boolean.valueOf(false), 
						"atg.datamodel.IsReadable", Boolean.valueOf(true), 
						"atg.datamodel.IsWritable", Boolean.valueOf(true), 
						"atg.datamodel.TypeName", "string", 
						"resourceBundle", "atg.epub.PublishingRepositoryResources"
					}
				),
				new atg.repository.tojava.runtime.PropertyDescriptorImpl(
					"primary",
					atg.epub.project.TopologyDef.class,
					"atg.epub.PublishingRepositoryResources",
					"Is primary topology ?",
					"topologyPrimary",
					"Is primary topology ?",
					null,
					true,
					false,
					false,
					null,
					false,
					false,
					new Object[] {
						"atg.datamodel.IsCascadeDelete", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeInsert", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeUpdate", Boolean.valueOf(false), 
						"atg.datamodel.IsCacheable", Boolean.valueOf(true), 
						"atg.datamodel.IsCollectionOrMap", Boolean.valueOf(false), 
						"atg.datamodel.IsDerived", Boolean.valueOf(false), 
						"atg.datamodel.IsIdProperty", Boolean.valueOf(false), 
						"atg.datamodel.IsMultiValued", Boolean.valueOf(false), 
						"atg.datamodel.IsQueryable", Boolean.valueOf(true), 
						"atg.datamodel.IsRequired", Boolean.valueOf(false), 
						"atg.datamodel.IsReadable", Boolean.valueOf(true), 
						"atg.datamodel.IsWritable", Boolean.valueOf(true), 
						"atg.datamodel.DefaultValue", Boolean.valueOf(false), 
						"atg.datamodel.TypeName", "boolean", 
						"resourceBundle", "atg.epub.PublishingRepositoryResources"
					}
				),
				new atg.repository.tojava.runtime.PropertyDescriptorImpl(
					"targets",
					atg.epub.project.TopologyDef.class,
					"atg.epub.PublishingRepositoryResources",
					"Definition of Targets associated with this topology",
					"targets",
					"Definition of Targets associated with this topology",
					null,
					false,
					false,
					false,
					null,
					false,
					false,
					new Object[] {
						"atg.datamodel.IsCascadeDelete", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeInsert", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeUpdate", Boolean.valueOf(false), 
						"atg.datamodel.IsCacheable", Boolean.valueOf(true), 
						"atg.datamodel.IsCollectionOrMap", Boolean.valueOf(true), 
						"atg.datamodel.IsDerived", Boolean.valueOf(false), 
						"atg.datamodel.IsIdProperty", Boolean.valueOf(false), 
						"atg.datamodel.IsMultiValued", Boolean.valueOf(true), 
						"atg.datamodel.IsQueryable", Boolean.valueOf(true), 
						"atg.datamodel.IsRequired", Boolean.valueOf(false), 
						"atg.datamodel.IsReadable", Boolean.valueOf(true), 
						"atg.datamodel.IsWritable", Boolean.valueOf(true), 
						"atg.datamodel.DefaultValue", deserialize("aced0005737200136a6176612e7574696c2e41727261794c6973747881d21d99c7619d03000149000473697a6578700000000077040000000a78"), 
						"atg.datamodel.TypeName", "list", 
						"atg.datamodel.ComponentType", atg.epub.project.TargetDef.class, 
						"resourceBundle", "atg.epub.PublishingRepositoryResources"
					}
				),
				new atg.repository.tojava.runtime.PropertyDescriptorImpl(
					"version",
					atg.epub.project.TopologyDef.class,
					"atg.epub.PublishingRepositoryResources",
					"Version",
					"version",
					"Version",
					null,
					true,
					false,
					false,
					null,
					false,
					false,
					new Object[] {
						"atg.datamodel.IsCascadeDelete", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeInsert", Boolean.valueOf(false), 
						"atg.datamodel.IsCascadeUpdate", Boolean.valueOf(false), 
						"atg.datamodel.IsCacheable", Boolean.valueOf(true), 
						"atg.datamodel.IsCollectionOrMap", Boolean.valueOf(false), 
						"atg.datamodel.IsDerived", Boolean.valueOf(false), 
						"atg.datamodel.IsIdProperty", Boolean.valueOf(false), 
						"atg.datamodel.IsMultiValued", Boolean.valueOf(false), 
						"atg.datamodel.IsQueryable", Boolean.valueOf(true), 
						"atg.datamodel.IsRequired", Boolean.valueOf(false), 
						"atg.datamodel.IsReadable", Boolean.valueOf(true), 
						"atg.datamodel.IsWritable", Boolean.valueOf(false), 
						"atg.datamodel.TypeName", "int", 
						"resourceBundle", "atg.epub.PublishingRepositoryResources"
					}
				)
			}
		);
	}
}
