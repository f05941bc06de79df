package app.manager;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.callback.ApiResponseListener;
import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import util.DensityTracker;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * AsyncTaskLoader that runs one ApiRequestInfo through RequestExecutor, caches the response across
 * restarts and retries failures that carry no status code.
 */
public class RequestLoader extends AsyncTaskLoader<ApiResponse> {

	private ApiRequestInfo request;
	private boolean cancelled = false;
    private RequestExecutor executor;

	final DensityTracker configChecker = new DensityTracker();
	private ApiResponse result = null;

	private ApiResponseListener listener;

	public RequestLoader(Context context, ApiRequestInfo requestInfo) {
		super(context);

		this.request = requestInfo;
		this.executor = new RequestExecutor();
	}

	@Override
	public void deliverResult(ApiResponse data) {
		// deliverIntermediate does nothing here. Subclasses override it to see each delivered,
		// reset or cancelled response.
		if (isReset()) {
			if (data != null) {

				deliverIntermediate(data);
			}
		}

		// Cache the newly delivered result
		result = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		if (data != null) {

			deliverIntermediate(data);
		}
	}

	@Override
	public ApiResponse loadInBackground() {
		// The check runs after the increment, so at most four executions happen (attempts 1 to 4).
		// Any success, null result or real status code ends the loop.
		int attempts = 0;

		// Retry while the request fails without a status code
		do {
			result = executor.execute(request);
			attempts++;
		} while (result != null && (!result.isSuccess()) && attempts <= 3 && (result.getStatusCode() == -1));

		// A success is returned even after a cancel. When not cancelled, the raw result, possibly
		// null, is returned.
		// A reset on the main thread clears result, and that null is returned too.
		if ((!cancelled) || result == null || result.isSuccess()) {
			return result;
		}

		if (listener != null) {
			listener.setErrorListener(result);
		}

		result = new ApiResponse();
		result.setSuccess(false);
		result.setMessage("operation cancelled");

		return result;
	}

	@Override
	public void onCanceled(ApiResponse data) {
		super.onCanceled(data);

		cancelLoad();
		cancelled = true;

		deliverIntermediate(data);
	}

    protected void deliverIntermediate(ApiResponse data){
        //do nothing
    }

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
	}

	@Override
	protected void onReset() {
		super.onReset();

		/*
		 * Try to cancel the current load task if possible.
		 */
		onStopLoading();

		if (result != null) {
			deliverIntermediate(result);
			result = null;
		}
	}

	@Override
	protected void onStartLoading() {
		// Cleared so a restart after onStopLoading can return real results again.
		cancelled = false;

		// If we currently have a result available, deliver it
		// immediately.
		if (result != null) {
			deliverResult(result);
		}

		boolean configChange = configChecker.isConfigChanged(getContext().getResources());
		// A reload runs only when content changed, nothing is cached, or DensityTracker reports a
		// configuration change. Otherwise the cached response is reused.
		if (takeContentChanged() || result == null || configChange) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// onReset calls this too, so a reset also marks the load as cancelled.
		cancelled = true;
		cancelLoad();
	}

}
