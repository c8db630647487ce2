/*
 * Declares the downloaded flag only as abstract accessors, so each concrete subclass stores and
 * reports the flag itself.
 */
package com.ralvetro.base.mmo;

import com.ralvetro.base.medO.MedicalObject;

/**
 * A medical object whose content is a file kept on the device, such as a DICOM image.
 */
public abstract class MedicalMobileObject extends MedicalObject {

	private static final long	serialVersionUID	= -2978613450188517064L;

	public abstract boolean isDownloaded();

	public abstract void setDownloaded(boolean downloaded);

}
