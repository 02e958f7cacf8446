package com.teltario.task.utility;

/**
 * ContentQueryHelper under the name the folder editor and the sync helper use.
 */
public final class ProviderQueries extends ContentQueryHelper {
}
