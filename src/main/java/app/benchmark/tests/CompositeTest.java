/*
 * Combines several network tests that share one server target, kept in a ServerTargetHolder.
 * attach wraps the creator it is given so that every child test it builds is linked to this
 * composite. setTarget and getServerName delegate to the holder. The download, latency and upload
 * getters look up the child of each type through findTest.
 */
package app.benchmark.tests;

import com.parse.ParseClassName;

import app.model.Target;
import app.query.History;
import app.latency.NamedTask;
import app.benchmark.tests.server.ServerTargetHolder;
import pl.rendator.rfcore.parse.check.template.creator.Creator;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

/**
 * Runs a set of network tests against one shared server target held in serverTarget.
 */
@ParseClassName("Composite")
public class CompositeTest extends CheckTemplate<CheckTemplate.Runner<NetworkTest<? extends NamedTask>>, NetworkTest<? extends NamedTask>> implements Targeted {
    private final ServerTargetHolder serverTarget = new ServerTargetHolder(this);

    public static History<CompositeTest> createCompositeQuery() {
        return CheckTemplate.createBinding(CompositeTest.class, "Composite");
    }

    @Override
    public void attach(pl.rendator.rfcore.parse.check.template.creator.Creator<NetworkTest<? extends NamedTask>> creator) {
        // Each created test gets the shared target if it is Targeted, this composite as parent,
        // and an order one past the current item count. With two items already present, the new
        // test gets order 3.
        super.attach(new DelegatingCreator<NetworkTest<? extends NamedTask>>(creator) {
            @Override
            public NetworkTest<? extends NamedTask> create(TestType type) {
                NetworkTest<? extends NamedTask> test = super.create(type);
                if (test instanceof Targeted) {
                    ((Targeted) test).setTarget(CompositeTest.this.serverTarget.getTarget());
                }
                test.setCompositeId(CompositeTest.this);
                test.setCompositeOrder(CompositeTest.this.getItems().size() + 1);
                return test;
            }
        });
    }

    @Override
    public String getServerName() {
        return serverTarget.getServerName();
    }

    @Override
    public TestKind getKind() {
        return TestKind.COMPOSITE;
    }

    @Override
    public CheckTemplate.Runner createTest() {
        return new CheckTemplate.Runner<>();
    }

    public DownloadTest getDownload() {
        return findTest(DownloadTest.class);
    }

    @Override
    public boolean setTarget(Target target) {
        return serverTarget.setTarget(target);
    }

    public LatencyTest getLatency() {
        return findTest(LatencyTest.class);
    }

    public UploadTest getUpload() {
        return findTest(UploadTest.class);
    }
}
