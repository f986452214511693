package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class CarnaviBackupAgentTest {

    /** Keeps the one entity that the agent writes (the framework's natives do nothing here). */
    static class Output extends BackupDataOutput {
        String key;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Output() {
            super(new FileDescriptor());
        }

        @Override
        public int writeEntityHeader(String key, int dataSize) {
            this.key = key;
            return 0;
        }

        @Override
        public int writeEntityData(byte[] bytes, int size) {
            data.write(bytes, 0, size);
            return size;
        }
    }

    /** Hands that entity back to the agent. */
    static class Input extends BackupDataInput {
        final Output from;
        boolean read = false;

        Input(Output from) {
            super(new FileDescriptor());
            this.from = from;
        }

        @Override
        public boolean readNextHeader() {
            boolean next = !read;
            read = true;
            return next;
        }

        @Override
        public String getKey() {
            return from.key;
        }

        @Override
        public int getDataSize() {
            return from.data.size();
        }

        @Override
        public int readEntityData(byte[] data, int offset, int size) {
            System.arraycopy(from.data.toByteArray(), 0, data, offset, size);
            return size;
        }
    }

    @Test
    public void backsUpAndRestoresTheDrivePreferences() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(CarnaviBackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);
        CarnaviBackupAgent agent = new CarnaviBackupAgent();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(agent, context);
        agent.onCreate();
        SharedPreferences guidance = context.getSharedPreferences("guidance", Context.MODE_PRIVATE);
        guidance.edit().putInt("tourer", 3).putString("backup_insurance_drive_data", "{\"km\":12}").commit();

        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(context.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        Output output = new Output();
        agent.onBackup(state, output, state);
        guidance.edit().clear().commit();
        agent.onRestore(new Input(output), 1, state);

        assertEquals(3, guidance.getInt("tourer", 0));
        // The insurance data comes back under the key that the app reads.
        assertEquals("{\"km\":12}", guidance.getString("insurance_drive_data", null));

        // drive data past 65535 bytes comes back whole, with the other preferences
        guidance.edit().putString("backup_insurance_drive_data", "x".repeat(70000)).commit();
        Output tooLong = new Output();
        agent.onBackup(state, tooLong, state);
        guidance.edit().clear().commit();
        agent.onRestore(new Input(tooLong), 1, state);
        assertEquals("x".repeat(70000), guidance.getString("insurance_drive_data", null));
        assertEquals(3, guidance.getInt("tourer", 0));
    }
}
