/*
 * Holds one camera's image path, status, label, base id, parsed URL and pinned flag, and builds
 * snapshot addresses from the image path and a resolution suffix taken from the nested enum.
 */
package videochat.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class CameraObj {
    public enum SNAPSHOT_RESOLUTION {
        SNAPSHOT_THUMBNAIL_EXT("tn"),
        SNAPSHOT_THUMBNAIL_APP_EXT("tna"),
        SNAPSHOT_QVGA_EXT("qvga"),
        SNAPSHOT_ORG_EXT("org"),
        SNAPSHOT_THUMBNAIL_PLAY("play");

        public final String textRepresentation;
        SNAPSHOT_RESOLUTION(final String aRepresentation) {
            this.textRepresentation = aRepresentation;
        }

        @Override
        public String toString() {
            return this.textRepresentation;
        }
    }

    public CameraObj(
        final String aImagePath,
        final int aStatusc,
        final String aCamLabel,
        final String aBaseId,
        final String aURL,
        final String aDescription,
        final String aDescription2,
        final String aDescription3) {
        this.imagePath = aImagePath;
        this.status = aStatusc;
        this.label = aCamLabel;
        this.baseId = aBaseId;
        // An unparseable address leaves url null and overrides the passed status with offline, so
        // the camera ranks as offline in VideoStatusComparator.
        try {
            this.url = new URL(aURL);
        } catch (final MalformedURLException e) {
            this.url = null;
            this.status = Define.MVP_STATUSC_OFFLINE;
        }
        this.description = aDescription;
    }


    public final String snapshotUrl(final SNAPSHOT_RESOLUTION aRes) {
        // imagePath must be non-null, since isEmpty on null throws; an empty path yields an empty
        // string rather than a bare scheme.
        if (imagePath.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append("http:");
        sb.append(this.imagePath);
        // The enum's toString supplies its short text, so for path P and SNAPSHOT_QVGA_EXT the
        // result is "http:" + P + "qvga.jpg".
        sb.append(aRes);
        sb.append(".jpg");
        return sb.toString();
    }

    final public String toString() {
        final String text = this.label + ";" + this.imagePath;
        return this.url != null ? text + ";" + this.url : text;
    }

    public String  imagePath = "";
    public int     status = Define.MVP_STATUSC_OFFLINE;
    public String  label = "";
    public String  description = "";
    public URL     url = null;
    public String  baseId = "1";
    public boolean pinned = false;
}
