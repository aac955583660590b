/*
 * Subclass of ImageWorker that adds no fields or methods.
 */
package com.elranor.pad.image;

public class ImageFetcher extends ImageWorker {
}
