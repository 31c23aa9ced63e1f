/*
 * Base class for the app tests: runs them under Robolectric with the application created lazily,
 * so Host.start can reset the statics first, and ends each test through Host.end.
 */
package videochat;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The tests run the app in Robolectric with the local stub server and prosody; each test is a
 * new process that Host starts before the application exists.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    @After
    public void endProcess() {
        Host.end();
    }
}
