package com.tormerio.util.task;

import static org.junit.Assert.assertEquals;

import com.tormerio.commons.log.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    private final List<String> log = new ArrayList<>();

    /** Work that ends only when the test says so. */
    private static class ManualWork extends TaskBase {
        @Override
        protected void onStart() {
        }

        void succeed() {
            complete();
        }

        void failWith(int code) {
            fail(new ErrorInfo(code, "failed"));
        }
    }

    private class RecordingTask extends AbstractTask {
        private final String name;
        private final TaskScheduler scheduler;

        RecordingTask(String name, TaskScheduler scheduler) {
            super(new ManualWork());
            this.name = name;
            this.scheduler = scheduler;
        }

        ManualWork work() {
            return (ManualWork) getTask();
        }

        @Override
        protected void onSucceeded() {
            log.add(name + " ok, left " + scheduler.getTaskCount());
        }

        @Override
        protected void onFailed(ErrorInfo error) {
            log.add(name + " failed " + error.getCode() + ", left " + scheduler.getTaskCount());
        }
    }

    @Test
    public void runsTasksOneAtATimeAndCountsThemOutBeforeTheirCallback() {
        TaskScheduler scheduler = new TaskScheduler(1, false);
        RecordingTask first = new RecordingTask("first", scheduler);
        RecordingTask second = new RecordingTask("second", scheduler);
        scheduler.addTask(first);
        scheduler.addTask(second);
        assertEquals(LoadState.INIT, first.work().getState());

        scheduler.start();
        assertEquals(LoadState.RUNNING, first.work().getState());
        assertEquals(LoadState.INIT, second.work().getState());
        assertEquals(2, scheduler.getTaskCount());

        first.work().succeed();
        assertEquals(LoadState.RUNNING, second.work().getState());
        second.work().failWith(3);

        assertEquals("[first ok, left 1, second failed 3, left 0]", log.toString());
        assertEquals(0, scheduler.getTaskCount());
    }

    @Test
    public void cancelAllEmptiesTheSchedulerAndSilencesItsTasks() {
        TaskScheduler scheduler = new TaskScheduler(2);
        RecordingTask first = new RecordingTask("first", scheduler);
        RecordingTask second = new RecordingTask("second", scheduler);
        RecordingTask third = new RecordingTask("third", scheduler);
        scheduler.addTask(first);
        scheduler.addTask(second);
        scheduler.addTask(third);
        assertEquals(LoadState.RUNNING, second.work().getState());
        assertEquals(LoadState.INIT, third.work().getState());

        scheduler.cancelAll();
        first.work().succeed();

        assertEquals(0, scheduler.getTaskCount());
        assertEquals(LoadState.CANCELED, first.work().getState());
        assertEquals(LoadState.CANCELED, third.work().getState());
        assertEquals("[]", log.toString());
    }
}
