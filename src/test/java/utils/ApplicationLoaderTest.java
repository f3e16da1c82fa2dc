package utils;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.*;

import java.util.List;

import model.CarMode;
import model.CarModel;
import model.CarType;
import model.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLoaderTest {

    @Test
    public void fillsTheEmptyReferenceTablesFromTheServer() {
        waitFor("reference data", () -> DataSupport.findAll(Region.class).size() == 3
                && DataSupport.findAll(CarType.class).size() == 3
                && DataSupport.findAll(CarModel.class).size() == 5
                && DataSupport.findAll(CarMode.class).size() == 3);

        assertEquals("Шымкент", DataSupport.where("id = ?", "16").find(Region.class).get(0).getName());
        assertEquals("Hyundai", DataSupport.where("id = ?", "2").find(CarType.class).get(0).getName());
        List<CarModel> nexia = DataSupport.where("id = ?", "5").find(CarModel.class);
        assertEquals("Nexia", nexia.get(0).getName());
        assertEquals(3, nexia.get(0).getBrendId());
        assertEquals("Минивэн", DataSupport.where("id = ?", "3").find(CarMode.class).get(0).getName());
    }

    @Test
    public void aFreshInstallAsksForTheCarAndALaterStartFindsTheUsersCar() {
        waitFor("no car", () -> "false".equals(prefs().getString("isCar", null)));
        assertEquals("false", prefs().getString("carShapeId", null));
        // onCreate reopens the database, so the first start's imports finish before it runs again
        waitFor("reference data", () -> DataSupport.findAll(CarMode.class).size() == 3
                && DataSupport.findAll(CarModel.class).size() == 5);

        String id = user("7011111111", true, "Водитель");
        call("/car/create", "carNumber", "123ABC16", "carNameId", "5", "carYear", "2010", "userId", id,
                "carModeId", "2");
        prefs().edit().putString("id", id).commit();
        RuntimeEnvironment.getApplication().onCreate();
        waitFor("car", () -> "true".equals(prefs().getString("isCar", null)));
        assertEquals("2", prefs().getString("carShapeId", null));
    }
}
