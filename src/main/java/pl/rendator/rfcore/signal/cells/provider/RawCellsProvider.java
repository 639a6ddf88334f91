/*
 * Turns each list of platform CellInfo objects into a list of CellStrategy objects. The
 * constructor wraps the source LiveData once with a mapping function, and getCells hands out that
 * derived LiveData. Each CellInfo goes through the cell factory; any the factory returns null for
 * is logged and dropped, so the output can be shorter than the input.
 */
package pl.rendator.rfcore.signal.cells.provider;

import android.telephony.CellInfo;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import app.livedata.LiveDataTransformer;
import app.log.AppLog;

import pl.rendator.rfcore.signal.provider.sensor.CellInfoProvider;
import pl.rendator.rfcore.signal.cells.strategy.CellStrategy;
import pl.rendator.rfcore.signal.cellfactory.CellFactory;

/**
 * Cell provider that maps LiveData with CellInfo objects into a list of CellStrategy objects.
 * Cells that cannot be mapped are skipped.
 */
public class RawCellsProvider implements CellsProvider {

    private static final String TAG = "d";

    private final LiveData<List<CellStrategy>> cells;

    public RawCellsProvider(CellInfoProvider cellInfoProvider,
                            CellFactory cellFactory,
                            LiveDataTransformer liveDataTransformer) {

        // Built once here and stored, so every caller of getCells shares the same derived LiveData
        // instead of getting a new mapping.
        this.cells = liveDataTransformer
                .map(
                        cellInfoProvider.getCellInfos(),
                        (cellsInfoList) -> {

                            List<CellStrategy> cellStrategies = new ArrayList<>();

                            // A null source list yields an empty list, not null, so consumers can
                            // iterate without a check.
                            if (cellsInfoList == null) {
                                return cellStrategies;
                            }

                            for (CellInfo info : cellsInfoList) {
                                CellStrategy cellStrategy = cellFactory.createFromCellInfo(info);

                                // The remaining cells keep their input order; for example, three
                                // infos whose middle one is unknown give a two-element list.
                                if (cellStrategy == null) {
                                    AppLog.error(TAG, "Skipping unknown cell: " + info);
                                } else {
                                    cellStrategies.add(cellStrategy);
                                }
                            }

                            AppLog.debug(TAG, "New cells: " + cellStrategies);

                            return cellStrategies;
                        }
                );
    }

    @Override
    public LiveData<List<CellStrategy>> getCells() {
        return this.cells;
    }
}
