/*
 * Saves the chosen interests by sending each one as a repeated "interest[]" query pair, and
 * returns the server's resulting interest list parsed from the "interest" array.
 */
package id.co.bralerio.android.http;

import android.content.Context;
import android.location.Location;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.InterestList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GAInterestSaveRequest extends GABasicAuthRequest<InterestList> {
  private final static String POST_INTEREST = "interest[]" ;
  private static final String KEY_INTEREST = "interest" ;

  public GAInterestSaveRequest(Context context, List<String> interests, Location location) throws Exception {
    super(  InterestList.class,  context, context.getResources().getString(R.string.api_path_save_interest), location);
    // Each entry becomes its own pair under the same key; e.g. ["3","7"] sends interest[]=3 and
    // interest[]=7. A null or empty list sends one empty interest[], so the key is still present.
    if (interests != null && !interests.isEmpty()) {
      int size = interests.size();
      for (int i = 0;i < size; i++) {
        this.addQuery(POST_INTEREST, interests.get(i));
      }
    } else {
      this.addQuery(POST_INTEREST, "");
    }
  }

  @Override
  protected InterestList onProcessSuccessData(JSONObject jsonObj) throws Exception {
    JSONArray array = jsonObj.getJSONArray(KEY_INTEREST);
    InterestList result = new InterestList();
    result.parse(array);
    return result;
  }
}
