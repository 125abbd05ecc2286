/*
 * Path-based equality and hashing helpers shared by the file items and the MSI items.
 */
package com.zalvidor.messaging.ui.input.item;

public class FileAttachmentItemEqualUtils {

    private FileAttachmentItemEqualUtils() {
    }

    public static int getPathHashCode(Object thisObject, String pathFromThisObject) {
        return (thisObject  == null || pathFromThisObject == null) ? 0: pathFromThisObject.hashCode();
    }

    public static boolean areEqual(Object thisObject, Object thatObject, String pathFromThisObject, String pathFromThatObject) {
        if (thisObject  == null || thatObject == null) {
            return false;
        }
        if (thisObject == thatObject) {
            return true;
        }
        // Two distinct objects without a path are never equal, even if both paths are null.
        if (pathFromThisObject == null || pathFromThatObject == null) {
            return false;
        }
        return pathFromThisObject.equals(pathFromThatObject);
    }

}
