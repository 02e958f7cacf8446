package com.teltario.task.folderlist;

/**
 * Has no methods; implementing it only marks a type.
 */
public interface FolderListMarker {
    // marker interface, no methods
}
