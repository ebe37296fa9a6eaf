/*
 * Fetches and shows one screen's data. onAttach builds the API around a DataHandler and the
 * projection. onActivityCreated builds fields and fetches unless data is already held. Subclasses
 * override getData to send the request. The API's answers come back as Messages to the
 * DataHandler, which sorts them: a failure goes to handleException, code 200 goes through deliver
 * to displayData, and any other code goes to handleAPIError. The handler is paused and resumed
 * with the fragment, and holds the fragment only weakly.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * A fragment that loads its data through the API (getData) and shows the answer (displayData).
 * Its key names come from its projection array, read in order through fields.
 */
public abstract class GTDataFragment extends Fragment implements View.OnClickListener {
    protected GTActivity parent;
    protected GTDetailActivity detailParent;
    protected API api;
    protected MultiMap data;
    protected ProjectionList fields;
    protected boolean fetchNow;
    /**
     * header is false: answers on this handler go to displayData, not to a list's header.
     */
    protected final DataHandler dataHandler = new DataHandler(this, false);

    protected abstract String[] getDataProjectionArray();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a GTActivity. detailParent stays null
        // unless the host is a detail screen.
        parent = (GTActivity) activity;
        detailParent = activity instanceof GTDetailActivity ? (GTDetailActivity) activity : null;
        String[] projection = getDataProjectionArray();
        api = new API(dataHandler, projection);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, not in onAttach. A fresh ProjectionList starts reading key names from the
        // first one again.
        fields = new ProjectionList(getDataProjectionArray());
        // A fragment that comes back with data still held, such as from the back stack, is not
        // fetched again.
        if (data == null) {
            getData();
        }
    }

    /**
     * Starts loading; subclasses send their request when this returns true.
     */
    protected boolean getData() {
        // Returns false once the fragment is detached. Overrides should then send nothing, since
        // no screen is left to show the answer.
        return isAdded();
    }

    /**
     * Keeps the answer in data; the key names are read again from the start of fields.
     */
    public void displayData(MultiMap data) {
        this.data = data;
        if (fields != null) {
            // Resetting means each display reads key names again from the first projection entry.
            // Without it, a second answer would read from where the last one stopped.
            fields.reset();
        }
    }

    public void refresh() {
        getData();
    }

    protected void handleException(Exception e) {
        if (e instanceof GTException) {
            App.resolveException((GTException) e);
        } else {
            LogUtil.log(getClass().getSimpleName(), String.valueOf(e));
            // Any exception that is not a GTException, for example a parsing error, gets the
            // generic connection message. It is only logged, not reported.
            App.toastMsg(C.exception.connection.msg.userfriendly);
        }
    }

    public void handleAPIError(int responseCode, String message) {
        LogUtil.log(getClass().getSimpleName(), responseCode + " " + message);
        // Without an error text from the server, the failure is only logged and the user sees
        // nothing.
        if (message != null) {
            App.toastMsg(message);
        }
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    protected String[] getStringArray(int arrayResId) {
        return getResources().getStringArray(arrayResId);
    }

    public void gotoActivity(Class<?> cls, Bundle params) {
        // Starts the screen plainly. The request code 0 is ignored because forResult is false.
        gotoActivity(cls, params, false, 0);
    }

    public void gotoActivity(Class<?> cls, Bundle params, boolean forResult, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        if (params != null) {
            intent.putExtras(params);
        }
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed before the fetch below, so the handler is running when answers arrive.
        dataHandler.resume();
        if (getAnalyticsScreenName() != null) {
            LogUtil.log("Analytics", "screen " + getAnalyticsScreenName());
        }
        // With fetchNow set, data is loaded again on every resume, not only the first time.
        if (fetchNow) {
            getData();
        }
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, so answers that come in from here on are held by the
        // handler and not processed.
        dataHandler.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the handler before the fragment is destroyed, so no answer arrives afterwards.
        dataHandler.onDestroy();
        super.onDestroy();
    }

    /**
     * Hands the API's answers to the fragment: an answer with code 200 to displayData, another
     * code to handleAPIError, a failure to handleException.
     */
    protected static class DataHandler extends PauseHandler {
        /**
         * A weak reference, so that answers still in flight do not keep a closed fragment alive.
         */
        private final WeakReference<GTDataFragment> fragment;
        private final boolean header;

        DataHandler(GTDataFragment fragment, boolean header) {
            this.fragment = new WeakReference<>(fragment);
            this.header = header;
        }

        @Override
        protected void processMessage(Message msg) {
            GTDataFragment f = fragment.get();
            // A detached fragment has no screen to update, so its answer is dropped.
            if (f == null || !f.isAdded()) {
                return;
            }
            // An error wins over a result. Example: a result of code 404 with error "x" calls
            // handleAPIError(404, "x"). A message with neither key does nothing.
            Exception error = (Exception) msg.getData().getSerializable("error");
            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            if (error != null) {
                f.handleException(error);
            } else if (result != null && result.getInt(C.api.keyName.code) == 200) {
                f.deliver(result, header);
            } else if (result != null) {
                f.handleAPIError(result.getInt(C.api.keyName.code), result.getString(C.api.keyName.error));
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Every message is kept, whatever its content.
            return true;
        }
    }

    /**
     * A successful answer, to the data request or (header true) to a list's header request.
     */
    protected void deliver(MultiMap result, boolean header) {
        // Lists override this to send header answers to displayHeaderData.
        displayData(result);
    }
}
