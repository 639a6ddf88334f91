package pl.rendator.rfcore.signal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellSignalStrengthLte;

import app.BenchmarkConfig;
import app.reflect.Accessor;
import app.reflect.DirectAccessor;

import dagger.internal.DelegateFactory;

import java.util.Collections;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.rendator.rfcore.signal.cellfactory.Api17GsmLteFactory;
import pl.rendator.rfcore.signal.cellfactory.Api18WcdmaFactory;
import pl.rendator.rfcore.signal.cellfactory.Api24Factory;
import pl.rendator.rfcore.signal.cellfactory.Api26Factory;
import pl.rendator.rfcore.signal.cellfactory.Api28Factory;
import pl.rendator.rfcore.signal.cellfactory.Api29NrFactory;
import pl.rendator.rfcore.signal.cellfactory.Api30Factory;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMerger;
import pl.rendator.rfcore.signal.cellfactory.CellSignalMergerFactory;
import pl.rendator.rfcore.signal.cellinfo.gsm.GsmCellInfo;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy.CellRole;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy.RadioType;
import pl.rendator.rfcore.signal.provider.scanner.SignalStrengthRepository.TimestampedStrength;

/**
 * The cell-factory chain wired as AppComponents wires it, with the config built at a given API
 * level.
 */
@RunWith(RobolectricTestRunner.class)
public class CellFactoryChainTest {

    private static CellFactory chainAt(int sdk) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().build();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);

        DelegateFactory<CellFactory> cellFactory = new DelegateFactory<>();
        Provider<Accessor> accessor = DirectAccessor::new;
        Provider<CellSignalMerger> merger = CellSignalMergerFactory.create(cellFactory);
        Provider<Api17GsmLteFactory> api17 = Api17GsmLteFactoryFactory.create(cellFactory, merger);
        Provider<Api18WcdmaFactory> api18 = Api18WcdmaFactoryFactory.create(cellFactory, api17, accessor);
        Provider<Api24Factory> api24 = Api24FactoryFactory.create(api18, accessor);
        Provider<Api26Factory> api26 = Api26FactoryFactory.create(api24);
        Provider<Api28Factory> api28 = Api28FactoryFactory.create(api26, accessor);
        Provider<Api29NrFactory> api29 = Api29NrFactoryFactory.create(cellFactory, api28);
        Provider<Api30Factory> api30 = Api30FactoryFactory.create(api29, accessor);
        DelegateFactory.setDelegate(cellFactory,
                CellFactoryFactory.create(() -> config, api17, api18, api24, api26, api28, api29, api30));
        return cellFactory.get();
    }

    @Test
    public void factoryIsChosenByApiLevel() {
        assertEquals(Api30Factory.class, chainAt(35).getClass());
        assertEquals(Api29NrFactory.class, chainAt(29).getClass());
        assertEquals(Api26Factory.class, chainAt(27).getClass());
        assertEquals(Api18WcdmaFactory.class, chainAt(23).getClass());
        assertEquals(Api17GsmLteFactory.class, chainAt(17).getClass());
        // NR cells exist only from the API 29 link up; below it the chain ends in the merger.
        assertNotNull(chainAt(29).createCell(RadioType._5G, true, CellRole.UNKNOWN));
        assertNull(chainAt(28).createCell(RadioType._5G, true, CellRole.UNKNOWN));
        // An NR cell that reports no identity is the secondary of an EN-DC pair.
        assertEquals(CellRole.SECONDARY, chainAt(29).createCell(RadioType._5G, false, CellRole.UNKNOWN).getRole());
    }

    @Test
    public void strengthIsMergedOnlyWhenNewerThanTheCellsOwn() throws InterruptedException {
        CellFactory factory = chainAt(35);
        TimestampedStrength stale = new TimestampedStrength(new CellSignalStrengthLte(-70, -110, -12, 10, 5, 1));
        Thread.sleep(5);

        CellStrategy cell = factory.createCell(RadioType._4G, true, CellRole.UNKNOWN);
        // A cell without a reading takes any strength.
        CellStrategy merged = cell.accept(factory, new TimestampedStrength(new CellSignalStrengthLte(-60, -95, -10, 50, 5, 1)));
        assertEquals(-95, merged.getPsc());

        // One recorded before the cell was seen does not replace the cell's own reading.
        assertNull(merged.accept(factory, stale));
    }

    @Test
    public void aNullGsmIdentityKeepsTheStoredOne() throws Exception {
        GsmCellInfo cell = (GsmCellInfo) chainAt(35).createCell(RadioType._2G, true, CellRole.UNKNOWN);
        cell.updateIdentity(new CellIdentityGsm(4321, 1234, 5, 7, "260", "01", null, null, Collections.emptyList()));

        cell.updateIdentity(null);
        assertEquals(260, cell.toJson().getInt("mcc"));
    }
}
