package com.talbero.inventory.ulc.server.application.controller.form;

import com.ulcjava.base.application.util.ULCIcon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Class that creates composite icon image for a chassis.
 */

public class ChassisIconBuilder {

  /**
   * Constructor
   * @param inPictId
   */
  public ChassisIconBuilder(Long inPictId){
    // A null id keeps the default of 2000, so the chassis layer is then looked up as
    // "chs_2000.png".
    if (inPictId != null) {
      _pictId = inPictId;
    }
  }

  /**
   * Get the composite icon image - this is where the layers get put together.
   * @return ULCIcon instance that is equivalent to the BufferedImage instance rendered from the layers.
   */
  public ULCIcon getIcon() {

    // Each layer is null when its flag is off or its file cannot be read. With pict id 17, the
    // chassis layer is loaded from "chs_17.png".
    final Image accessoryImage = getAccessoryImage();
    final Image chassisImage   = getImage("chs_" + _pictId + ".png");
    final Image damagesImage   = getDamagesImage();

    final ULCIcon chsIcon = doCompositing(accessoryImage, chassisImage, damagesImage);

    return (chsIcon);
  }

  /**
   * Create the ULCIcon instance for based on the layers, if they exist.
   * @param inAccessoryImage
   * @param inChassisImage - specialized image to indicate pict id of chassis
   * @param inDamagesImage
   * @return ULCIcon instance that is equivalent to the BufferedImage instance rendered from the layers.
   */
  private ULCIcon doCompositing(final Image inAccessoryImage,
                                final Image inChassisImage,
                                final Image inDamagesImage) {

    // Layers are drawn bottom to top in the order accessory, chassis, damages, and each later
    // layer paints over the earlier ones. Reordering the draw calls changes which layer covers
    // which.
    ULCIcon result = null;

    ByteArrayOutputStream  outputStream = null;
    try  {
        // create a BufferedImage on which we will add all the heiracrchically arranged layers
        final BufferedImage image = new BufferedImage(CHASSIS_ICON_SIZE,
                                                      CHASSIS_ICON_SIZE,
                                                      BufferedImage.TYPE_INT_ARGB);

        // get Graphics2D so that we are able to composite all the layers
        final Graphics2D graphics = image.createGraphics();

        // Every layer is scaled to 128 by 128 whatever its source size. The ARGB canvas keeps
        // unpainted pixels transparent, so lower layers show through the clear parts of higher
        // ones.
        if (inAccessoryImage != null) {
          graphics.drawImage(inAccessoryImage, 0, 0,
                             CHASSIS_ICON_SIZE, CHASSIS_ICON_SIZE, null);
        }

        if (inChassisImage != null) {
          graphics.drawImage(inChassisImage, 0, 0,CHASSIS_ICON_SIZE,CHASSIS_ICON_SIZE, null);

        } else {

          // This is the fallback when the pict-specific image is missing. If the default is
          // missing too, the icon is still built, just without a chassis layer.
          final Image defaultChassisImage = getDefaultChassisImage();

          if (defaultChassisImage != null) {
            graphics.drawImage(defaultChassisImage, 0, 0,
                               CHASSIS_ICON_SIZE, CHASSIS_ICON_SIZE, null);
          }
        }

        if (inDamagesImage != null) {
          graphics.drawImage(inDamagesImage, 0, 0,
                             CHASSIS_ICON_SIZE, CHASSIS_ICON_SIZE, null);
        }

        graphics.dispose();

        // we have all the information to create the compsite icon image
        // create a ByteArrayOutputStream
      outputStream = new ByteArrayOutputStream();

        // write the bytes of the image to our output stream - this is the write() feature of API
      ImageIO.write(image, "png", outputStream);

        // now create the ULCIcon with information rendered into the output stream
      result = new ULCIcon(outputStream.toByteArray());

    } catch (final Exception e) {
        // Any failure while drawing or encoding yields a null icon rather than a partial one, so
        // callers must accept null.
        result = null;
    } finally {
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (final Exception e) {
                //Ignore it, already disposed
            }
        }
    }

    return (result);

  }

  /**
   * Convenient access to image for the standard chassis - 20.png or 40.png
   * @return Image instance for the right length and flags of the chassis
   */
  public Image getChassisImage() {
    // When the 40 flag is false, including when it was never set, the 20 image is used.
    Image result = null;
    if (isBasicLength40()) {
      result = getImage("eq_chassis_40.png");
    } else {
      result = getImage("eq_chassis_20.png");
    }

    return (result);

  }

    /**
     * Get the specified image name
     * @param inImageFileName
     * @return Image object representing the specified file.
     */
  private Image getImage(final String inImageFileName) {

    Image result = null;

    try  {
      // getResource gives null for a missing file, which makes ImageIO.read throw. ImageIO.read
      // also returns null when no reader can decode the data. Both cases end as null here, so
      // every caller must accept a null image.
      final URL imageURL = getClass().getResource("/images/equipment/" + inImageFileName);
      result = ImageIO.read(imageURL);
    } catch (final Exception e) {
      // No error handling here intentionally
      // We want to give back null in this case.
    }

    return (result);

  }

    /**
     * Get the default chassis image - usually used when we do not have any context for which to pick for pict id.
     * @return Image object representing the default chassis image
     */
  private Image getDefaultChassisImage() {

    return(getImage("chs_default.png"));

  }

  /**
   * Get the accessory image from layer resource, if the flag is set.
   * @return Image object for the accessory layer or null if it is not required
   */
  public Image getAccessoryImage() {

    Image result = null;

    if (hasAccessory()) {
      result = getImage("eq_accessory.png");
    }

    return (result);

  }

  /**
   * Get the damages image from layer resource, if the flag is set.
   * @return Image object for the damages layer or null if it is not required
   */
  public Image getDamagesImage() {

    Image result = null;

    if (hasDamages()) {
      result = getImage("eq_damages.png");
    }

    return (result);

  }


  /**
   * Set if the chassis has an accessory
   * @param inHasAccessory is true then set feature
   */
  public void setHasAccessory(boolean inHasAccessory) {
    _hasAccessory = inHasAccessory;
  }

  /**
   * Is it required to have a accessory for icon
   * @return true if a accessory is required
   */
  public boolean hasAccessory() {
    return (_hasAccessory);
  }

  /**
   * I the chassis of the basu length - 40?
   * @param inBasicLength40 is true means it is 40 otherwise it is 20
   */
  public void setBasicLength40(boolean inBasicLength40) {
    _basicLength40 = inBasicLength40;
  }

  /**
   * Is it 40?
   * @return true if this as the basic length of 40
   */
  public boolean isBasicLength40() {
    return _basicLength40;
  }

  /**
   * Does the chassis have damages?
   * @param inHasDamages is true if set to have damages
   */
  public void setHasDamages(boolean inHasDamages) {
    _hasDamages = inHasDamages;
  }

  /**
   * Does the chassis have a damres?
   * @return true if it has a damage
   */
  public boolean hasDamages() {
    return (_hasDamages);
  }

  private Long    _pictId      =  new Long(2000);
  private boolean _hasAccessory;
  private boolean _basicLength40;
  private boolean _hasDamages;

  private static final int CHASSIS_ICON_SIZE = 128;

}
