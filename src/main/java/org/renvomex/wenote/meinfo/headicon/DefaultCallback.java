/*
 * Gives EasyImage callers an adapter. Subclasses supply onImagePicked, and a failed or abandoned
 * pick reaches these no-op methods, which leave the screen as it was.
 */
package org.renvomex.wenote.meinfo.headicon;

/**
 * EasyImage.Callbacks where only onImagePicked must be written; an error or a cancel is ignored
 * unless overridden.
 */
public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source) {
    }
}
