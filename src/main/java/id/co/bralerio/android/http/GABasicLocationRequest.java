/*
 * Base for requests that carry the device position. It requires a non-null Location and adds its
 * latitude and longitude as decimal strings, so 1.5 becomes "1.5". A null location throws
 * GALocationNotFoundException before either coordinate is added.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

public abstract class GABasicLocationRequest<DATA> extends GAJsonRequest<DATA> {

	private static final String POST_LAT = "lat";
	private static final String POST_LON = "lon";

	protected GABasicLocationRequest(Class clazz, Context context, String apiPath, Location currentLocation) throws Exception
	{
		super(clazz, context, apiPath);

		if (currentLocation == null)
		{
			throw new GALocationNotFoundException("Your current location not found, please check your gps setting mode");
		}

		addQuery(POST_LAT, String.valueOf(currentLocation.getLatitude()));
		addQuery(POST_LON, String.valueOf(currentLocation.getLongitude()));
	}

}
