/*
 * Builds the argument bundles for a web-page screen and, when the screen is shown, recovers a
 * session key from them. The three shorter generateParameterBundle overloads all end in the
 * eight-argument version, which can add the current session key to the request parameters before
 * handing everything to the base builder. The nested builder's build() goes through that same
 * method. unpackParamBundle and onSaveInstanceState carry the key across recreation by writing it
 * at the top level of the saved bundle.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTWebActivity;
import com.zalvavik.whitelabel.session.AppSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple webpage container used to display a page with simple parameters.
 */
public class SimpleWebActivity extends GTWebActivity {
  private static final String SESSION_KEY = C.connection.url.param.sessionKey;

  protected String sessionKey;

  public static Bundle generateParameterBundle(String url, String title) {
    // Defaults to including the session key, so a page opened with only a url and title gets the
    // current key added to its parameters.
    return generateParameterBundle(url, title, true);
  }

  public static Bundle generateParameterBundle(String url, String title, boolean includeSessionKey) {
    // A fresh map gives the session key somewhere to go; the request is not a POST and carries no
    // inline data.
    return generateParameterBundle(url, new HashMap<String, String>(), title, false, null, null, null, includeSessionKey);
  }

  public static Bundle generateParameterBundle(String data, String mimeType, String encoding) {
    // For inline content: data, mimeType and encoding pass through with a fixed url string, no
    // title and no session key.
    return generateParameterBundle("dummyurl", null, null, false, data, mimeType, encoding, false);
  }

  public static Bundle generateParameterBundle(String url, Map<String, String> params, String title,
                                               boolean isPost, String data, String mimeType,
                                               String encoding, boolean includeSessionKey) {
    // A null map is replaced so the put below cannot fail; a caller's non-null map is changed in
    // place when the key is added.
    if (params == null) {
      params = new HashMap<>();
    }

    if (includeSessionKey) {
      // The key is read from the current session when the bundle is built, not when the screen
      // opens.
      params.put(SESSION_KEY, AppSession.curSessionKey());
    }

    return new GTWebActivity.ParameterBundleBuilder(url)
        .params(params)
        .title(title)
        .isPost(isPost)
        .data(data)
        .mimeType(mimeType)
        .encoding(encoding)
        .build();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delaySessionCheck = true;
    setContentView(getDefaultContentView());
  }

  @SuppressWarnings("unchecked")
  @Override
  protected boolean unpackParamBundle(Bundle bundle) {
    // Succeeds once super has. A session key is kept when found, either at the top level (from
    // saved state) or inside the "params" map; inline data and keyless pages have none.
    if (!super.unpackParamBundle(bundle)) {
      return false;
    } else if (bundle.containsKey(SESSION_KEY)) {
      sessionKey = bundle.getString(SESSION_KEY);
      return true;
    } else if (bundle.containsKey("params")) {
      Map<String, String> params = (Map<String, String>) bundle.getSerializable("params");
      if (params != null && params.containsKey(SESSION_KEY)) {
        sessionKey = params.get(SESSION_KEY);
        return true;
      }
    }
    return true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written only when known, so on recreation unpackParamBundle's top-level branch finds it
    // before it looks at any params map.
    if (sessionKey != null) {
      outState.putString(SESSION_KEY, sessionKey);
    }
  }

  /**
   * Subclasses can override this to supply another layout, which onCreate then uses.
   */
  protected int getDefaultContentView() {
    return R.layout.simple_web_activity;
  }

  /**
   * Adds includeSessionKey to the base builder; it defaults to false, unlike the two-argument
   * generateParameterBundle.
   */
  public static class ParameterBundleBuilder extends GTWebActivity.ParameterBundleBuilder {
    protected boolean includeSessionKey;

    public ParameterBundleBuilder(String url) {
      super(url);
    }

    public ParameterBundleBuilder includeSessionKey(boolean includeSessionKey) {
      this.includeSessionKey = includeSessionKey;
      return this;
    }

    @Override
    public Bundle build() {
      // Going through the static method applies the same null-map handling and session-key
      // insertion as the overloads.
      return generateParameterBundle(url, params, title, isPost, data, mimeType, encoding, includeSessionKey);
    }
  }
}
