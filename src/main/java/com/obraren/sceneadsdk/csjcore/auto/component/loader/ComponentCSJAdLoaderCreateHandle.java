/*
 * Picks the concrete ad loader for one ad source and one position config. It reads the source type
 * from the AdSource and the ad type from the config item, falling back to "" and -1 when either is
 * null so that the switches find no match. Only source type "CSJ" combined with one of sixteen
 * listed ad type codes produces a loader, and each loader gets the same six arguments passed
 * through unchanged. Every other combination returns null, so callers must handle a null loader.
 */
package com.obraren.sceneadsdk.csjcore.auto.component.loader;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader1;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader12;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader15;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader16;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader17;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader2;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader20;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader21;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader23;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader25;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader26;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader4;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader5;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader6;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader7;
import com.obraren.sceneadsdk.csjcore.adloaders.CsjLoader8;

public class ComponentCSJAdLoaderCreateHandle {

	public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
										IAdListener adListener, AdWorkerParams adWorkerParams, String adId) {
		// A null AdSource leaves the type as "", which reaches the outer default and ends in a
		// null return.
		String sourceType = "";
		if (adSource != null) {
			sourceType = adSource.getSourceType();
		}
		// -1 matches no inner case, so a missing config item also yields null even when the source
		// is "CSJ".
		int adType = -1;
		if (positionConfigItem != null) {
			adType = positionConfigItem.getAdType();
		}

		// The String switch compares with equals, so the match is exact and case-sensitive: "csj"
		// would not select this branch.
		switch (sourceType) {
			case "CSJ":
				switch (adType) {
					case 1:
						return new CsjLoader1(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 2:
						return new CsjLoader2(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 4:
						return new CsjLoader4(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 5:
						return new CsjLoader5(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 6:
						return new CsjLoader6(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 7:
						return new CsjLoader7(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 8:
						return new CsjLoader8(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 12:
						return new CsjLoader12(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 15:
						return new CsjLoader15(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 16:
						return new CsjLoader16(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 17:
						return new CsjLoader17(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 20:
						return new CsjLoader20(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 21:
						return new CsjLoader21(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 23:
						return new CsjLoader23(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 25:
						return new CsjLoader25(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					case 26:
						return new CsjLoader26(context, adSource, positionConfigItem, adListener, adWorkerParams, adId);
					// Codes missing from the list, such as 3, 9 or 24, land here and fall through
					// to the null return.
					default:
						break;
				}
				break;

			default:
				break;
		}
		// Reached for any unsupported pair; for example source "CSJ" with ad type 3 breaks out of
		// both switches and returns null.
		return null;
	}
}
