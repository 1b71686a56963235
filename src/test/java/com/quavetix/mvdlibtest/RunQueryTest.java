/*
 * Runs RunQuery.main in the same JVM, then parses the written file again with a separate
 * deserializer and checks its contents. Each test passes exactly three arguments, because a
 * shorter list would reach System.exit and end the test JVM. The second test first compiles a
 * Mirah source so that the query class exists before main loads it by name.
 */
package com.quavetix.mvdlibtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.MetaDataManager;
import org.bimserver.ifc.step.deserializer.Ifc2x3tc1StepDeserializer;
import org.bimserver.models.ifc2x3tc1.IfcBoundingBox;
import org.bimserver.models.ifc2x3tc1.IfcBuilding;
import org.bimserver.models.ifc2x3tc1.IfcBuildingStorey;
import org.bimserver.models.ifc2x3tc1.IfcFurnishingElement;
import org.bimserver.models.ifc2x3tc1.IfcLocalPlacement;
import org.bimserver.models.ifc2x3tc1.IfcPlacement;
import org.bimserver.models.ifc2x3tc1.IfcProduct;
import org.bimserver.models.ifc2x3tc1.IfcRelAggregates;
import org.bimserver.models.ifc2x3tc1.IfcSpace;
import org.bimserver.models.ifc2x3tc1.IfcWall;
import org.bimserver.models.ifc2x3tc1.IfcWallStandardCase;
import org.junit.Test;

public class RunQueryTest {
    /**
     * Builds its own metadata manager in a new temporary directory, separate from the one RunQuery
     * used to write the file.
     */
    private static IfcModelInterface read(String file) throws Exception {
        MetaDataManager metaDataManager = new MetaDataManager(Files.createTempDirectory("bimserver"));
        metaDataManager.init();
        Ifc2x3tc1StepDeserializer deserializer = new Ifc2x3tc1StepDeserializer();
        deserializer.init(metaDataManager.getPackageMetaData("ifc2x3tc1"));
        return deserializer.read(new File(file));
    }

    /**
     * Uses the first object of the given type and assumes a local placement whose relative
     * placement is an IfcPlacement; a missing object or a different placement type makes this
     * throw.
     */
    private static List<Double> location(IfcModelInterface model, Class<? extends IfcProduct> type) {
        IfcProduct product = model.getAll(type).get(0);
        IfcPlacement placement = (IfcPlacement) ((IfcLocalPlacement) product.getObjectPlacement()).getRelativePlacement();
        return placement.getLocation().getCoordinates();
    }

    @Test
    public void floorCoordinatesRebasesPlacementsOnTheWorldCoordinateSystem() throws Exception {
        // The expected values are compared as exact doubles: for example, the storey sits at x
        // 110, while the building is at 100, and the wall at (111, 202, 3).
        RunQuery.main(new String[] {"com.quavetix.mvdlibtest.getFloorCoordinates", "examples/house.ifc", "target/floors.ifc"});
        IfcModelInterface model = read("target/floors.ifc");
        assertEquals(Arrays.asList(100.0, 200.0, 0.0), location(model, IfcBuilding.class));
        assertEquals(Arrays.asList(110.0, 200.0, 0.0), location(model, IfcBuildingStorey.class));
        assertEquals(Arrays.asList(110.0, 200.0, 3.0), location(model, IfcSpace.class));
        assertEquals(Arrays.asList(111.0, 202.0, 3.0), location(model, IfcWallStandardCase.class));
        // The furnishing element is expected to keep a two-value location, (7, 7), and the box
        // corner (4, 5, 0).
        assertEquals(Arrays.asList(7.0, 7.0), location(model, IfcFurnishingElement.class));
        IfcBoundingBox box = model.getAll(IfcBoundingBox.class).get(0);
        assertEquals(Arrays.asList(4.0, 5.0, 0.0), box.getCorner().getCoordinates());
        // Each aggregation is expected to relate exactly one object; with no IfcRelAggregates the
        // loop checks nothing.
        for (IfcRelAggregates rel : model.getAll(IfcRelAggregates.class)) {
            assertEquals(1, rel.getRelatedObjects().size());
        }
    }

    @Test
    public void mirahQueryMadeWithMakeQueryCompilesAndRuns() throws Exception {
        // The property is set for the rest of this JVM and is never restored.
        System.setProperty("java.specification.version", "1.8");
        // Output goes to target/test-classes so that Class.forName in RunQuery can find
        // com.example.WallsOnly on the test classpath.
        int status = new org.mirah.tool.Mirahc().compile(new String[] {
            "-classpath", System.getProperty("java.class.path"), "-d", "target/test-classes", "examples/walls.mirah"});
        assertEquals(0, status);
        RunQuery.main(new String[] {"com.example.WallsOnly", "examples/house.ifc", "target/walls.ifc"});
        IfcModelInterface model = read("target/walls.ifc");
        // One wall, counted together with its subtypes, and no spaces must remain after the query.
        assertEquals(1, model.getAllWithSubTypes(IfcWall.class).size());
        assertTrue(model.getAll(IfcSpace.class).isEmpty());
    }
}
