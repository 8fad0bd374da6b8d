// Stand-in for the host platform: the metadata of an entity, handed through to the export.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
