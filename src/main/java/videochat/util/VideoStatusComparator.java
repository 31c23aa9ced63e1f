package videochat.util;

import app.util.Checks;

import java.io.Serializable;
import java.util.Comparator;

public final class VideoStatusComparator implements Comparator<CameraObj>, Serializable {
	@Override
	public final int compare(final CameraObj aElement0, final CameraObj aElement1) {
		// Pinned cameras first, then cameras whose status is not offline
		if (aElement0.pinned && !aElement1.pinned) {
			return -1;
		} else if (!aElement0.pinned && aElement1.pinned) {
			return 1;
		} else {
			// Reached only when both pinned flags match.
			Checks.check(null, (aElement0.pinned && aElement1.pinned) || (!aElement0.pinned && !aElement1.pinned));
		}
		// Within the same pinned state, any non-offline status ranks first; two non-offline or two
		// offline statuses compare equal.
		if (aElement0.status == Define.MVP_STATUSC_OFFLINE || aElement1.status == Define.MVP_STATUSC_OFFLINE) {
			if (aElement0.status != Define.MVP_STATUSC_OFFLINE && aElement1.status == Define.MVP_STATUSC_OFFLINE) {
				return -1;
			} else if (aElement0.status == Define.MVP_STATUSC_OFFLINE && aElement1.status == Define.MVP_STATUSC_OFFLINE) {
				return 0;
			} else {
				// Here aElement0 is offline and aElement1 is not.
				return 1;
			}
		} else {
			return 0;
		}
	}
}
