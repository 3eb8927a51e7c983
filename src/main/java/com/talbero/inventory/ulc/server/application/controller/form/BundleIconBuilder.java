package com.talbero.inventory.ulc.server.application.controller.form;

import com.ulcjava.base.application.util.ULCIcon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Builds a 128 by 128 PNG icon from up to three layers. They are drawn as accessory, then bundle,
 * then damages, so later layers paint over earlier ones.
 */
public class BundleIconBuilder {

	public BundleIconBuilder(Long inPictId) {
		// A null id keeps the default 2000, which gives the file name bundle_2000.png.
		if(inPictId != null) {
			_pictId = inPictId;
		}
	}

	public ULCIcon getIcon() {

		// accessory image
		Image accessoryImage = getAccessoryImage();

		// get the image based on the picture ID that matches the bundle type
		Image bundleImage = getImage("bundle_" + _pictId + ".png");

		// damages image
		Image damagesImage = getDamagesImage();

		// composite the layers into one icon
		ULCIcon bundleIcon = doCompositing(accessoryImage, bundleImage, damagesImage);

		return bundleIcon;
	}

	/**
	 * Composite the accessory, bundle, and damages images into one ULCIcon
	 */
	private ULCIcon doCompositing(Image inAccessoryImage, Image inBundleImage, Image inDamagesImage) {

		// Stays null if any step throws, so callers must handle a missing icon.
		ULCIcon result = null;
		ByteArrayOutputStream outputStream = null;
		Graphics2D g2d = null;

		try {

			// canvas of the icon size
			BufferedImage compositeImage = new BufferedImage(BUNDLE_ICON_SIZE, BUNDLE_ICON_SIZE, BufferedImage.TYPE_INT_ARGB);

			// add layers, with appropriate transparency
			g2d = compositeImage.createGraphics();

			// apply accessory image if applicable
			if(inAccessoryImage != null) {
				// Every layer is stretched to the full canvas, whatever its own size.
				g2d.drawImage(inAccessoryImage, 0, 0, BUNDLE_ICON_SIZE, BUNDLE_ICON_SIZE, null);
			}

			// draw bundle, or default bundle if bundle wasn't found
			if(inBundleImage != null) {
				g2d.drawImage(inBundleImage, 0, 0, BUNDLE_ICON_SIZE, BUNDLE_ICON_SIZE, null);
			}
			else {
				Image defaultImage = getDefaultBundleImage();

				if(defaultImage != null) {
					g2d.drawImage(defaultImage, 0, 0, BUNDLE_ICON_SIZE, BUNDLE_ICON_SIZE, null);
				}
			}

			// apply damages image if applicable
			if(inDamagesImage != null) {
				g2d.drawImage(inDamagesImage, 0, 0, BUNDLE_ICON_SIZE, BUNDLE_ICON_SIZE, null);
			}



			// create an icon from the image
			outputStream 				= new ByteArrayOutputStream();

			ImageIO.write(compositeImage, "png", outputStream);

			result						= new ULCIcon(outputStream.toByteArray());
		}
		catch(Exception e) {
			// no icon on failure
		}
		finally {
			if(g2d != null) {
				g2d.dispose();
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				}
				catch(Exception exc) { }
			}
		}


		return result;
	}


	/**
	 * Returns an image representing the type of bundle being rendered.
	 */
	public Image getBundleImage() {
		// Unlike getIcon, this ignores _pictId.
		Image result = null;

		//
		// default to 20'
		//
		result = getImage("eq_20_bundle.png");


		return result;
	}

	private Image getImage(final String inImageFileName) {
		Image result = null;

		try {
			// The image is looked up on the classpath. A missing file gives a null URL,
			// ImageIO.read then throws, and the catch returns null.
			URL imageURL = getClass().getResource("/images/equipment/" + inImageFileName);

			result = ImageIO.read(imageURL);
		}
		catch(Exception e) {
			// missing or unreadable image yields null
		}

		return result;
	}

	private Image getDefaultBundleImage() {
		return getImage("eq_20_bundle.png");
	}

	/**
	 * TODO - determine if caching of the accessory image is a good idea
	 */
	public Image getAccessoryImage() {
		Image result = null;

		//
		// get accessory image
		//
		if(hasAccessory()) {
			result = getImage("eq_accessory.png");
		}

		return result;
	}

	/**
	 * TODO - determine if caching of the damages image is a good idea
	 */
	public Image getDamagesImage() {
		Image result = null;

		if(hasDamages()) {
			result = getImage("eq_damages.png");
		}

		return result;
	}


	public void setHasAccessory(boolean inHasAccessory) {
		_hasAccessory = inHasAccessory;
	}

	public boolean hasAccessory() {
		return _hasAccessory;
	}

	public void setHasDamages(boolean inHasDamages) {
		_hasDamages = inHasDamages;
	}

	public boolean hasDamages() {
		return _hasDamages;
	}



	// accessory decorations for the bundle
	private boolean _hasAccessory;
	private boolean _hasDamages;
	private Long _pictId			= new Long(2000);

	/**
	 * Pixel side of the square canvas. Every layer is scaled to it.
	 */
	private static final int BUNDLE_ICON_SIZE 							= 128;

}
