/*
 * Runs a template test as a sequence of child network tests and collects their outcomes. The
 * template stores a creator and a progress iterator, then hands both to its Runner in onPrepare.
 * Runner.execute pulls children from the iterator, prepares them, keeps the ready ones in a list
 * and reports each one to the test queue. The template reads that list through getTest() to look
 * up children by class, falling back to the pinned copy and then to the saved "tests" list, and to
 * set an error for the first failed child. Both classes guard the list by locking on the list
 * itself, and TemplateBinding pins every child when a template is added.
 */
package app.benchmark.tests;

import app.latency.NamedTask;
import app.latency.TaskBase;
import app.latency.manager.TestManager;
import template.iterator.ProgressIterator;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.History;
import app.query.impl.FinishedSignalBuffer;
import com.parse.ParseObject;
import pl.rendator.rfcore.parse.check.template.creator.Attachable;
import pl.rendator.rfcore.parse.check.template.creator.Creator;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckTemplate<IT extends CheckTemplate.Runner<T>, T extends NetworkTest<? extends NamedTask>> extends NetworkTest<IT> implements Attachable<T> {
    
    /**
     * Gives a History for the template class under the given class name, whose add also pins each
     * child of the added template.
     */
    public static <T extends CheckTemplate<?,?>> History<T> createBinding(Class<T> clazz, String className) {
        return new TemplateBinding<T>(clazz, className);
    }

    /**
     * Set by attach and stored until onPrepare passes it to the Runner, which hands it to the
     * iterator's next call for each child.
     */
    private pl.rendator.rfcore.parse.check.template.creator.Creator<T> creator;
    private ProgressIterator<T> runner;

    /**
     * Returns the first in-memory item whose class is clazz or a subclass of it. The lock is the
     * same list object that Runner.execute locks when adding, so this scan does not overlap a
     * child being added.
     */
    @SuppressWarnings("unchecked")
    private <TS extends T> TS findOrLoad(Class<TS> clazz) {
        synchronized (getItems()) {
            for (T item: getItems()) {
                if (item != null && clazz.isAssignableFrom(item.getClass())) {
                    return clazz.cast(item);
                }
            }
        }
        
        // Falls back to the pinned copy only when this template is pinned; a loaded object is appended
        // to the items so the next lookup finds it in memory.
        if (!hasServerVersion()) {
            return null;
        }

        NetworkTest pinned = ParseHelper.findPinnedById(getServerVersion(), clazz);
        if (pinned == null) {
            return null;
        }

        // This add takes the same lock as the scan above.
        synchronized (getItems()) {
            getItems().add((T) pinned);
        }
        return (TS) pinned;
    }

    /**
     * Applies the same class test as findOrLoad to the objects of the saved list. The match is
     * marked saved before it is returned, and a null list or no match gives null.
     */
    @SuppressWarnings("unchecked")
    private <TS extends T> TS findInList(List<ParseObject> tests, Class<TS> clazz) {
        if (tests == null) return null;
        for (ParseObject item: tests) {
            if (item != null && clazz.isAssignableFrom(item.getClass())) {
                NetworkTest nt = clazz.cast(item);
                nt.markSaved();
                return (TS) nt;
            }
        }

        return null;
    }

    @Override
    public void attach(pl.rendator.rfcore.parse.check.template.creator.Creator<T> creator) {
        this.creator = creator;
    }

    @Override
    public void processResult(IT result) {
        super.processResult(result);

        // Reports only the first failed child. For example, if items 0 and 1 succeed and item 2
        // fails, the error reads "Failed 2: " plus its class name, and later items are not
        // checked. Null entries are skipped but keep their index.
        List<T> list = getItems();
        if (list == null) return;
        for (int i=0; i<list.size(); i++) {
            T test = list.get(i);
            if (test == null) continue;
            if (!test.isSuccess()) {
                setError("Failed " + i + ": " + test.getClassName());
                break;
            }
        }
    }

    /**
     * Both getters read the Runner's live state, so during a run the list grows and the current
     * child changes.
     */
    public List<T> getItems() {
        return getTest().getItems();
    }

    public T getCurrent() {
        return getTest().getCurrent();
    }

    /**
     * Searches the in-memory items first, then the pinned copy, and only then this object's
     * "tests" list.
     */
    public <TS extends T> TS findTest(Class<TS> clazz) {
        TS found = findOrLoad(clazz);
        if (found != null) return found;

        List<ParseObject> tests = getList("tests");
        return findInList(tests, clazz);
    }

    public void setRunner(ProgressIterator<T> runner) {
        this.runner = runner;
    }

    /**
     * setRunner and attach must be called before this, since the Runner takes the iterator and
     * creator as they stand here. With no iterator, execute runs no children.
     */
    @Override
    public void onPrepare(IT test) {
        test.setSourceFactory(runner);
        test.setCreator(creator);
        super.onPrepare(test);
    }

    public static class Runner<T extends NetworkTest<? extends NamedTask>> extends TaskBase {
        private final String tag = Runner.class.getSimpleName();
        private volatile T current = null;
        private volatile ProgressIterator<T> source;
        private final List<T> items = new ArrayList<T>();
        private volatile pl.rendator.rfcore.parse.check.template.creator.Creator<T> creator;
        private volatile ProgressIterator<T> sourceFactory;

        /**
         * Ignores the creator argument and returns the iterator set by setSourceFactory.
         */
        protected ProgressIterator<T> getSourceFactory(pl.rendator.rfcore.parse.check.template.creator.Creator<T> creator) {
            return sourceFactory;
        }

        public void setCreator(pl.rendator.rfcore.parse.check.template.creator.Creator<T> creator) {
            this.creator = creator;
        }

        public void setSourceFactory(ProgressIterator<T> sourceFactory) {
            this.sourceFactory = sourceFactory;
        }

        @Override
        public void execute() {
            markRunning();

            source =  getSourceFactory(creator);
            if (source != null) {

                final TestManager tm = Bootstrap.instance.getTestManager();
                // A child that comes back null, or is not ready after prepare, is skipped: it is
                // neither stored nor reported.
                while (source.hasNext()) {
                    current = source.next(creator);
                    if (current == null) continue;

                    current.prepare();
                    if (!current.isReady()) continue;
                    
                    // Locks the same list that the template's lookups and isSuccessful lock.
                    synchronized (items) {
                        items.add(current);
                    }

                    tm.getTestQueue().onResult(current);
                }
            }

            // Cleared after the loop, so getProgress returns 0 once the run has ended.
            current = null;
            markDone();
        }

        @Override
        public void finish() {

        }

        @Override
        public int getProgress() {
            final ProgressIterator<T> source = this.source;
            final T cur = current;

            if (source == null || cur == null) return 0;

            final NamedTask task = cur.getTest();
            if (task == null) return 0;
            
            // task.getProgress()/100 is integer division. With the source at 40 and task progress
            // 70, the factor is 1 and the result is 40; task progress 100 gives a factor of 2 and
            // a result of 80.
            return source.progressPercent() * (1+(task.getProgress()/100));
        }

        @Override
        public void cancel() {
            if (source != null){
                source.stop();
            }

            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public boolean isReady() {
            return true;
        }

        public List<T> getItems() {
            return items;
        }

        public T getCurrent() {
            return current;
        }

        @Override
        public boolean isSuccessful() {
            // An empty list counts as success, while any stored child that did not succeed makes
            // the whole run unsuccessful.
            final List<T> items = this.items;
            if (items == null) return true;
            synchronized (items) {
                for (T item: items) {
                    if (!item.isSuccess()){
                        return false;
                    }
                }
            }
            
            return true;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }
    }

    public static class TemplateBinding<F extends CheckTemplate<?, ?>> extends FinishedSignalBuffer<F> {
        public TemplateBinding(Class<F> clazz, String className) {
            super(clazz, className);
        }

        @Override
        public void add(F item) {
            // Pins every child after the template itself is added; a template whose items list is
            // null is added without pinning.
            super.add(item);

            if (item.getItems() == null) return;
            for (NetworkTest test: item.getItems()) {
                ParseHelper.pinObject(test);
            }
        }
    }
}
