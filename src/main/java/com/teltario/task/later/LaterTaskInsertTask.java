/*
 * Inserts later tasks off the main thread. Each argument is a list of ContentValues, and all of
 * them go to the task provider as one batch of inserts. The outcome becomes a string resource id,
 * which onPostExecute shows as a toast through the owning LaterTaskSaveService.
 */
package com.teltario.task.later;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;

import java.util.ArrayList;
import java.util.Arrays;

final class LaterTaskInsertTask extends AsyncTask {

    final LaterTaskSaveService service;

    LaterTaskInsertTask(LaterTaskSaveService laterTaskSaveService) {
        super();
        service = laterTaskSaveService;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // AsyncTask hands over an Object array, and copying it into an ArrayList array lets it
        // reach the varargs insert method. An argument that is not an ArrayList makes the copy
        // throw ArrayStoreException.
        ArrayList[] lists = Arrays.copyOf(params, params.length, ArrayList[].class);
        return insertLaterTasks(lists);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer messageId = (Integer) result;
        // Every result other than later_task_added_failed is shown with the app name as its format
        // argument, and that includes the store-failure message.
        if (messageId.intValue() != R.string.later_task_added_failed) {
			service.showFormattedToast(messageId.intValue(),
					R.string.app_name);
        } else {
			service.showToast(messageId.intValue());
        }
    }

    @SafeVarargs
    private Integer insertLaterTasks(ArrayList<ContentValues>... contentValues) {
        Integer ret = R.string.later_task_added;
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        ArrayList[] arrayList = contentValues;
        int length = arrayList.length;
        for (int i = 0; i < length; i++) {
            ArrayList<ContentValues> taskAdded = arrayList[i];
            for (ContentValues value : taskAdded) {
                operations.add(
						ContentProviderOperation.newInsert(TaskInfo.CONTENT_URI)
								.withValues(value).build());
				// Each value is reported to trackTaskSource while the batch is being built, so
				// tracking happens even when the insert later fails.
				service.trackTaskSource(value);
            }
        }
        try {
            ContentProviderResult[] results = service.getContentResolver()
                    .applyBatch("com.teltario.task", operations);
            // Success is judged only by the first result carrying a URI. An empty result array
            // counts as failure.
            if (results.length > 0 && results[0].uri != null) {
                ret = R.string.later_task_added;
            } else {
                ret = R.string.later_task_added_failed;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Provider and batch errors map to a separate store-failure message, not the plain
            // failure.
            ret = R.string.later_task_added_failed_to_store;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            ret = R.string.later_task_added_failed_to_store;
        }
        return ret;
    }

}
