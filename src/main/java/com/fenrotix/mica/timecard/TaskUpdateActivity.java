/*
 * Shows the tasks of one work order as a checkable list and ticks the ones stored as complete. On
 * Update it writes each row's checked state to the TASKINFO table and queues a TASKSTAT message
 * for it in OUTGOINGQUEUE. The work order id comes from the "woid" extra and is handed back to
 * ActiveWoMenuActivity on every exit. Row x of the list stands for _tskInfo[x], because
 * populateList builds the adapter from that array. After an update the list is rebuilt from the
 * database and re-ticked.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrotix.mica.timecard.beans.SupervisorInfo;
import com.fenrotix.mica.timecard.beans.TaskInfo;
import com.fenrotix.mica.timecard.data.DBInitializer;
import com.fenrotix.mica.timecard.data.GenericDAO;
import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mica.timecard.utils.StringUtils;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;

public class TaskUpdateActivity extends Activity {
    private Button _btnUpdate;

    private Button _btnClose;

    private CheckBox _cbSelAll;

    private String _woId;

    private ListView _lvTasks;

    private TaskInfo[] _tskInfo;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskupdate);
        try {
            // Any failure reading the extras is swallowed, leaving _woId null for the task lookup.
            _woId = getIntent().getExtras().getString("woid");
        } catch (Throwable t) {
        }
        initialize();
        populateList();
        // When the work order has no tasks the user is told so and sent back at once, and
        // _lastActivity is left unchanged.
        if (_tskInfo == null || _tskInfo.length <= 0) {
            Utils.showToast(this, "Task information not found", Toast.LENGTH_LONG);
            moveBack();
        } else {
            markCompletedItems();
            CachedInfo._lastActivity = this;
        }
    }

    private void initialize() {
        _btnUpdate = (Button) findViewById(R.id.ButtonUpdate);
        _btnClose = (Button) findViewById(R.id.ButtonBack);
        _btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();
            }
        });

        _lvTasks = (ListView) findViewById(R.id.ListViewTasks);
        _cbSelAll = (CheckBox) findViewById(R.id.CheckBoxSelAll);
        // Select-all sets every row to the checkbox's state; nothing is saved until Update is
        // pressed.
        _cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                markTaskList(isChecked);
            }
        });
    }

    private void markTaskList(boolean checked) {
        int len = _lvTasks.getCount();
        for (int x = 0; x < len; x++) {
            _lvTasks.setItemChecked(x, checked);
        }
    }

    /**
     * Writes the state of every row, changed or not, so each press queues one message per task.
     */
    private void updateInfo() {

        int len = _lvTasks.getCount();
        for (int x = 0; x < len; x++) {
            boolean checked = _lvTasks.isItemChecked(x);
            String tskId = _tskInfo[x].taskId;
            updateInfo(tskId, checked);
        }
        populateList();
        markCompletedItems();
    }

    private void updateInfo(String taskId, boolean checked) {
        // The checked state is stored as the text "true" or "false".
        String status = Boolean.toString(checked);
        // escape quotes so the id cannot break out of the SQL literal
        String safeTaskId = taskId == null ? null : taskId.replace("'", "''");
        String sql = "UPDATE TASKINFO SET TASKCOMPLESTATUS='" + status + "' WHERE TASKID='" + safeTaskId + "'";
        // The queue row is written only if the table update did not throw; any failure in either
        // step is swallowed, so the user sees no message.
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            dh.executeDDL(sql);
            // getBody starts with "body=", so for task 7 checked the payload ends
            // "&body=7&footer=true".
            String xml = "header=" + getHeader() + "&" + getBody(taskId, status);
            ContentValues cv = new ContentValues();
            // Each queued message gets a fresh GUID and the current time in milliseconds.
            String guid = StringUtils.getGuid();
            cv.put("XMLDATA", xml);
            cv.put("GUID", guid);
            cv.put("TIMESTAMP", StringUtils.getCurrentMillis());
            dh.insertRow("OUTGOINGQUEUE", cv);
        } catch (Throwable t) {
        }
    }

    private void moveBack() {
        Intent intent = new Intent(this, ActiveWoMenuActivity.class);
        intent.putExtra("woid", _woId);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the message header for type TASKSTAT with the supervisor name and password held in
     * SupervisorInfo.
     */
    private String getHeader() {
        String header = StringUtils.getHeaderXml("TASKSTAT", SupervisorInfo.supervisor_name,
                SupervisorInfo.supervisor_password);
        return header;
    }

    private String getBody(String taskId, String completeStatus) {
        String body = "body=" + taskId + "&" + "footer=" + completeStatus;
        return body;
    }

    private void populateList() {
        // Clearing the adapter first means a work order with no tasks ends with an empty list
        // rather than the previous rows.
        _lvTasks.setAdapter(null);
        _tskInfo = GenericDAO.getTaskInfo(_woId);
        if (_tskInfo != null && _tskInfo.length > 0) {
            int len = _tskInfo.length;
            String[] tskDescs = new String[len];
            for (int ktr = 0; ktr < len; ktr++) {
                TaskInfo ti = _tskInfo[ktr];
                tskDescs[ktr] = ti.taskName + "[" + ti.taskDesc + "]";
            }
            _lvTasks.setAdapter(new ArrayAdapter(this, R.layout.mycheckedlist, tskDescs));
            _lvTasks.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }

    /**
     * Treats a stored status of "true" or "1", in any case, as complete; anything else, including
     * null, unticks the row.
     */
    private void markCompletedItems() {
        int len = _lvTasks.getCount();
        for (int x = 0; x < len; x++) {
            TaskInfo ti = _tskInfo[x];
            if ("true".equalsIgnoreCase(ti.task_completion_status)) {
                _lvTasks.setItemChecked(x, true);
            } else if ("1".equalsIgnoreCase(ti.task_completion_status)) {
                _lvTasks.setItemChecked(x, true);
            } else {
                _lvTasks.setItemChecked(x, false);
            }
        }
    }

    /**
     * Back behaves like Close, returning to the active work order menu with the same id.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean handled = false;
        if (key == KeyEvent.KEYCODE_BACK) {
            moveBack();
            handled = true;
        }
        return handled;
    }
}
