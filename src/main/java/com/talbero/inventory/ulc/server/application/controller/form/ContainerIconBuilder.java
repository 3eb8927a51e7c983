package com.talbero.inventory.ulc.server.application.controller.form;

import com.ulcjava.base.application.util.ULCIcon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Class that creates composite icon image for a container.
 */

public class ContainerIconBuilder {

  /**
   * Constructor
   * @param inPictId
   */
  public ContainerIconBuilder(Long inPictId){
    if (inPictId != null) {
      _pictId = inPictId;
    }
  }

  /**
   * Get the composite icon image - this is where the layers get put together.
   * @return ULCIcon instance that is equivalent to the BufferedImage instance rendered from the layers.
   */
  public ULCIcon getIcon() {

    // Each layer is null when its flag is off or its file cannot be read. The container layer is
    // named from the pict id, so the default id gives "eq_2000.png".
    final Image accessoryImage = getAccessoryImage();
    final Image chassisImage   = getChassisImage();
    final Image containerImage = getImage("eq_" + _pictId + ".png");
    final Image damagesImage   = getDamagesImage();
    final Image oogImage       = getOutOfGaugeImage();

    final ULCIcon ctrIcon     = doCompositing(accessoryImage,
                                              chassisImage,
                                              containerImage,
                                              damagesImage,
                                              oogImage);

    return (ctrIcon);
  }

  /**
   * Create the ULCIcon instance for based on the layers, if they exist.
   * @param inAccessoryImage
   * @param inChassisImage
   * @param inContainerImage
   * @param inDamagesImage
   * @param inOOGImage
   * @return ULCIcon instance that is equivalent to the BufferedImage instance rendered from the layers.
   */
  private ULCIcon doCompositing(final Image inAccessoryImage,
                                final Image inChassisImage,
                                final Image inContainerImage,
                                final Image inDamagesImage,
                                final Image inOOGImage) {

    ULCIcon result = null;

    ByteArrayOutputStream  outputStream = null;
    // Layers are drawn bottom to top in the order accessory, chassis, container, damages, out of
    // gauge. Each later layer paints over the earlier ones, so the out of gauge markers always end
    // up on top.
    try  {
        // create a BufferedImage on which we will add all the heiracrchically arranged layers
        final BufferedImage image = new BufferedImage(CONTAINER_ICON_SIZE,
                                                      CONTAINER_ICON_SIZE,
                                                      BufferedImage.TYPE_INT_ARGB);

        // get Graphics2D so that we are able to composite all the layers
        final Graphics2D graphics = image.createGraphics();

        // Every layer is scaled to 128 by 128 whatever its source size. The ARGB canvas keeps
        // unpainted pixels transparent, so lower layers show through the clear parts of higher
        // ones.
        if (inAccessoryImage != null) {
          graphics.drawImage(inAccessoryImage, 0, 0,
                             CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
        }

        if (inChassisImage != null) {
          graphics.drawImage(inChassisImage, 0, 0,
                             CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
        }

        if (inContainerImage != null) {
          graphics.drawImage(inContainerImage, 0, 0,
                             CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
        } else { // get a default image for the container

          // If no picture exists for the pict id, a generic image takes its place. If that file is
          // missing too, the icon is built without a container layer.
          final Image defaultContainerImage = getDefaultContainerImage();

          if (defaultContainerImage != null) {
            graphics.drawImage(defaultContainerImage, 0, 0,
                               CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
          }

        }

        if (inDamagesImage != null) {
          graphics.drawImage(inDamagesImage, 0, 0,
                             CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
        }

        if (inOOGImage != null) {
          graphics.drawImage(inOOGImage, 0, 0,
                             CONTAINER_ICON_SIZE, CONTAINER_ICON_SIZE, null);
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
   * Get the default image that we can render for the container when the container does not have a image.
   * @return Image object representing the default.
   */
  private Image getDefaultContainerImage() {

    return(getImage("no_image_available.png"));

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
      // also returns null for data it cannot decode. Both cases end as null here.
      final URL imageURL = getClass().getResource("/images/equipment/" + inImageFileName);
      result = ImageIO.read(imageURL);
    } catch (final Exception e) {
      // we do not handle this intentionally
    }

    return (result);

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
   * Get the chassis image from layer resource, if the flag is set.
   * @return Image object for the chassis layer or null if it is not required
   */
  public Image getChassisImage() {

    Image result = null;

    // The length flag only matters when the chassis flag is set. A false or unset length flag
    // picks the 20 image.
    if (hasChassis()) {

      if (isBasicLength40()) {
        result = getImage("eq_chassis_40.png");
      } else {
        result = getImage("eq_chassis_20.png");
      }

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
   * Get the out of gauge image layer for the OOG flags, if any of the flags are set.
   * @return Image object for the OOG layer
   */
  public Image getOutOfGaugeImage() {

      Image result = null;

      // The layer is built only when at least one of the five flags is set. Otherwise null is
      // returned and compositing skips the layer.
      if (isOog()) {

          try {

              // This separate canvas has the icon's own size and transparency. The edge markers
              // merge into one layer, which is then drawn onto the icon at a scale of one to one.
              final BufferedImage image     = new BufferedImage(CONTAINER_ICON_SIZE,
                                                                CONTAINER_ICON_SIZE,
                                                                BufferedImage.TYPE_INT_ARGB);
              final Graphics2D graphics = image.createGraphics();

              // The flags are independent, and each set flag adds its marker over the ones before
              // it. A container out of gauge both left and right therefore shows both markers.
              if (isOogTop()) {

                  final Image topImage = getImage("oog_top.png");
                  graphics.drawImage(topImage, 0, 0,CONTAINER_ICON_SIZE,CONTAINER_ICON_SIZE, null);

              }

              if (isOogLeft()) {

                  final Image topImage = getImage("oog_left.png");
                  graphics.drawImage(topImage, 0, 0,CONTAINER_ICON_SIZE,CONTAINER_ICON_SIZE, null);

              }

              if (isOogRight()) {

                  final Image topImage = getImage("oog_right.png");
                graphics.drawImage(topImage, 0, 0,CONTAINER_ICON_SIZE,CONTAINER_ICON_SIZE, null);

              }

              if (isOogFront()) {

                  final Image topImage = getImage("oog_front.png");
                graphics.drawImage(topImage, 0, 0,CONTAINER_ICON_SIZE,CONTAINER_ICON_SIZE, null);

              }

              if (isOogBack()) {

                  final Image topImage = getImage("oog_back.png");
                graphics.drawImage(topImage, 0, 0,CONTAINER_ICON_SIZE,CONTAINER_ICON_SIZE, null);

              }

              graphics.dispose();

              // The layer is assigned only after all markers are drawn. An exception leaves the
              // result null, so the whole out of gauge layer is omitted rather than part of it.
              result = image;

          } catch (final Exception e) {


          }

      }

      return (result);

  }

  /**
   * Indicates if the icon requires an out of gauge layer
   * @return true if the OOG layer is required. This will be if at lease one of the flags is set.
   */
  public boolean isOog() {

    // This must list every flag that the out of gauge layer draws. A flag missing here would never
    // cause the layer to be built.
    return (_oogTop || _oogLeft || _oogRight || _oogFront || _oogBack);

  }

  /**
   * OOG Top?
   * @param inOog true if OOG top
   */
  public void setOogTop(boolean inOog) {
    _oogTop = inOog;
  }

  /**
   * OOG Top
   * @return true if set
   */
  public boolean isOogTop() {
    return(_oogTop);
  }

  /**
   * OOG Left?
   * @param inOog true if OOG Left
   */
  public void setOogLeft(boolean inOog) {
    _oogLeft = inOog;
  }

  /**
   * OOG Left
   * @return true if set
   */
  public boolean isOogLeft() {
    return(_oogLeft);
  }

  /**
   * OOG Right?
   * @param inOog true if OOG Right
   */
  public void setOogRight(boolean inOog) {
    _oogRight = inOog;
  }

  /**
   * OOG Right
   * @return true if set
   */
  public boolean isOogRight() {
    return(_oogRight);
  }

  /**
   * OOG Front?
   * @param inOog true if OOG Front
   */
  public void setOogFront(boolean inOog) {
    _oogFront = inOog;
  }

  /**
   * OOG Front
   * @return true if set
   */
  public boolean isOogFront() {
    return(_oogFront);
  }

  /**
   * OOG Back?
   * @param inOog true if OOG Back
   */
  public void setOogBack(boolean inOog) {
    _oogBack = inOog;
  }

  /**
   * OOG Back
   * @return true if set
   */
  public boolean isOogBack() {
    return(_oogBack);
  }

  /**
   * Set if the container has an accessory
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
   * Set if the container has an chassis
   * @param inHasChassis is true then set feature
   */
  public void setHasChassis(boolean inHasChassis) {
    _hasChassis = inHasChassis;
  }

  /**
   * Is it required to have a chassis for icon
   * @return true if a chassis is required
   */
  public boolean hasChassis() {
    return (_hasChassis);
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
   * Does the container have damages?
   * @param inHasDamages is true if set to have damages
   */
  public void setHasDamages(boolean inHasDamages) {
    _hasDamages = inHasDamages;
  }

  /**
   * Does the container have a damres?
   * @return true if it has a damage
   */
  public boolean hasDamages() {
    return (_hasDamages);
  }

  private Long    _pictId = new Long(2000);
  private boolean _oogBack;
  private boolean _oogFront;
  private boolean _oogLeft;
  private boolean _oogRight;
  private boolean _oogTop;
  private boolean _hasAccessory;
  private boolean _hasChassis;
  private boolean _basicLength40;
  private boolean _hasDamages;

  private static final int CONTAINER_ICON_SIZE = 128;

}
