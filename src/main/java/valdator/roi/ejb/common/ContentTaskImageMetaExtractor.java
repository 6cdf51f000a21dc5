/*
 * Reads descriptive image metadata with the metadata-extractor library and stores selected values
 * as extended attributes on the content object. runTask detects the file type from the stream
 * header, picks a per-type configuration key and reads two parallel MetaDb lists: "Directory:Tag"
 * names and the attribute names at the same index. Each tag of each directory is matched against
 * the list ignoring case; numbers become doubles, GPS latitude and longitude decimal coordinates,
 * arrays their description text, other values are stored as they are, and all attributes are saved
 * in one call. main repeats the matching on a local file with a fixed list and prints the values.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.GpsDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 *
 * Beschreibende Metadaten aus Bildern extrahieren und in Extended Attributes schreiben.
 *
 * MAIN_MODULE_MANAGEMENT/roi/control/contenttask/"Endung in Großschreibung"/ImageMetaProperties :
 * Liste der Metadaten ("Verzeichnis:Tag")
 *
 * MAIN_MODULE_MANAGEMENT/roi/control/contenttask/"Endung in Großschreibung"/ExtendedAttributeMapping :
 * zugehoerige Extended Attributes
 */

public class ContentTaskImageMetaExtractor implements ContentTaskInterface {

  /**
   * The type suffix and then "/ImageMetaProperties" or "/ExtendedAttributeMapping" are appended to
   * build the MetaDb keys.
   */
  private static final String keyStub =
      "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/";

  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete)
      throws Exception {


    MetaDb metaDb = sessionController.getMetaDbInstance();

    GlobalObjectClientBean content = (GlobalObjectClientBean) contentInterface;

    // detectFileType needs a stream that supports mark and reset, and it resets after peeking, so
    // the same stream can then be passed to readMetadata; the try block closes it.
    try (BufferedInputStream bis = new BufferedInputStream(contentInterface.getContentStream())) {

      FileType fileT = FileTypeDetector.detectFileType(bis);
      String key = null;
      // The raw camera formats share the TIF configuration, and any type not listed falls back to
      // the JPG configuration.
      switch (fileT) {
        case Jpeg:
          key = keyStub + "JPG";
          break;
        case Bmp:
          key = keyStub + "BMP";
          break;
        case Png:
          key = keyStub + "PNG";
          break;
        case Gif:
          key = keyStub + "GIF";
          break;
        case Orf:
        case Rw2:
        case Arw:
        case Cr2:
        case Nef:
        case Tiff:
          key = keyStub + "TIF";
          break;
        default:
          key = keyStub + "JPG";
          break;
      }
      String[] properties = metaDb.getSimplePropertyValue(key + "/ImageMetaProperties");
      String[] mapping = metaDb.getSimplePropertyValue(key + "/ExtendedAttributeMapping");


      // Index i pairs a tag name with its attribute, so a length mismatch aborts before any
      // attribute is written.
      if (properties.length != mapping.length) {
        throw new Exception("Error: Properties list has to be same length then mapping list");
      }

      Metadata metadata = ImageMetadataReader.readMetadata(bis);
      for (Directory directory : metadata.getDirectories()) {
        for (Tag tag : directory.getTags()) {
          String tagName = tag.getTagName();
          String dirName = directory.getName();
          // Tags without a raw value are skipped entirely.
          Object metaValue = directory.getObject(tag.getTagType());
          if (metaValue != null) {
            // Every configured entry is checked, so a tag listed twice is written to each mapped
            // attribute.
            for (int i = 0; i < properties.length; i++) {
              if ((dirName + ":" + tagName).equalsIgnoreCase(properties[i])) {
                // Infinite numbers are dropped, while NaN passes the isInfinite check and is
                // stored.
                if (metaValue instanceof Number) {
                  Double d = ((Number) metaValue).doubleValue();
                  if (!d.isInfinite()) {
                    // This attribute gets the number as text, so a value of 2 is stored as "2.0".
                    if (mapping[i].equals("image_gps_version_id")) {
                      content.setExtendedAttribute(mapping[i], "" + d.doubleValue());
                    } else {
                      content.setExtendedAttribute(mapping[i], d);

                    }
                  }
                } else {
                  // Latitude and longitude are not Numbers, so they are taken from the directory's
                  // computed geolocation; only the exact spelling "GPS:GPS Latitude" or "GPS:GPS
                  // Longitude" takes this path, and continue moves on to the next configured
                  // entry.
                  if (directory instanceof GpsDirectory) {
                    if (properties[i].equals("GPS:GPS Latitude")) {
                      content.setExtendedAttribute(mapping[i], 
                          ((GpsDirectory) directory).getGeoLocation().getLatitude());
                      continue;
                    } else if (properties[i].equals("GPS:GPS Longitude")) {
                      content.setExtendedAttribute(mapping[i], 
                          ((GpsDirectory) directory).getGeoLocation().getLongitude());
                      continue;
                    }
                  }

                  // For array values the library's readable description is stored instead of the
                  // raw array.
                  if (metaValue.getClass().isArray()) {
                    content.setExtendedAttribute(mapping[i], tag.getDescription());
                  } else {
                    content.setExtendedAttribute(mapping[i], metaValue);
                  }

                }
              }
            }
          }
        }
      }

      // All attributes set above are persisted together through a new definition carrying the
      // "doNotEA" system option.
      GlobalObjectClientBeanDefinition def =
          (GlobalObjectClientBeanDefinition) content.getNewDefinition(sessionController);

      def.setSystemOption("doNotEA", "");
      content.saveExtendedAttributes(def);
    }
  }


  /**
   * Runs the same detection and matching on a fixed local file and prints "attribute=value" lines
   * instead of storing anything.
   */
  public static void main(String args[]) throws Exception {
    try (BufferedInputStream bis = new BufferedInputStream(
        new FileInputStream(new File("c:\\Users\\sample.user\\Downloads\\#3268 betroffene Datei.jpg")))) {



      FileType fileT = FileTypeDetector.detectFileType(bis);
      String key = null;
      switch (fileT) {
        case Jpeg:
          key = keyStub + "JPG";
          break;
        case Bmp:
          key = keyStub + "BMP";
          break;
        case Png:
          key = keyStub + "PNG";
          break;
        case Gif:
          key = keyStub + "GIF";
          break;
        case Orf:
        case Rw2:
        case Arw:
        case Cr2:
        case Nef:
        case Tiff:
          key = keyStub + "TIF";
          break;
        default:
          key = keyStub + "JPG";
          break;
      }

      // These two arrays form the same parallel pair that runTask reads from the MetaDb.
      String[] properties = {
          "Exif IFD0:X Resolution",
          "Exif IFD0:Y Resolution",
          "Exif IFD0:Copyright",
          "Exif IFD0:Date/Time",
          "JPEG:Image Width",
          "JPEG:Image Height",
          "GPS:GPS Latitude", // Koordinate Breite
          "GPS:GPS Longitude", // Koordinate Laenge
          "Exif SubIFD:Exposure Time",
          "GPS:GPS Version ID"

      };
      String[] mapping = {
          "image_x_resolution",
          "image_y_resolution",
          "image_copyright",
          "image_date_time",
          "image_width",
          "image_height",
          "image_gps_latitude",
          "image_gps_longitude",
          "image_exposure_time",
          "image_gps_version_id"
      };

      if (properties.length != mapping.length) {
        throw new Exception("Error: Properties list has to be same length then mapping list");
      }

      Metadata metadata = ImageMetadataReader.readMetadata(bis);
      for (Directory directory : metadata.getDirectories()) {
        for (Tag tag : directory.getTags()) {
          String tagName = tag.getTagName();
          String dirName = directory.getName();
          Object metaValue = directory.getObject(tag.getTagType());
          if (metaValue != null) {
            for (int i = 0; i < properties.length; i++) {
              if ((dirName + ":" + tagName).equalsIgnoreCase(properties[i])) {
                if (metaValue instanceof Number) {
                  Double d = ((Number) metaValue).doubleValue();
                  if (!d.isInfinite()) {
                    // For the version id the raw value is printed in quotes and the double is
                    // printed on the next line as well.
                    if (mapping[i].equals("image_gps_version_id")) {
                      System.out.println(mapping[i] + "=\"" + metaValue + "\"");
                    }
                    System.out.println(mapping[i] + "=" + d.doubleValue());
                  }
                } else {
                  if (directory instanceof GpsDirectory) {
                    if (properties[i].equals("GPS:GPS Latitude")) {
                      System.out.println(mapping[i] + "=" + ((GpsDirectory) directory).getGeoLocation().getLatitude());
                      continue;
                    } else if (properties[i].equals("GPS:GPS Longitude")) {
                      System.out.println(mapping[i] + "=" + ((GpsDirectory) directory).getGeoLocation().getLongitude());
                      continue;
                    }
                  }

                  if (metaValue.getClass().isArray()) {
                    System.out.println(mapping[i] + "=" + tag.getDescription());
                  } else {
                    System.out.println(mapping[i] + "=" + metaValue);
                  }

                }
              }
            }
          }
        }
      }
    }
  }

}
