/*
 * Unit tests for Transform, each run against a fresh IFC2x3 model built with TransformExample's
 * helpers. They check that translate adds a new point and leaves its input alone, and that
 * do_thing rewrites a product's own axis placement. For a site, they also fix the offsets expected
 * on each level below it. For a storey, they check that transformer moves what the storey contains
 * but not the storey itself.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.TransformExample.*;

import java.nio.file.Files;
import java.util.List;

import org.bimserver.emf.MetaDataManager;
import org.bimserver.ifc.BasicIfcModel;
import org.bimserver.models.ifc2x3tc1.*;
import org.bimserver.plugins.ModelHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransformTest {

	static MetaDataManager mdm;
	BasicIfcModel model;
	Transform transform;
	IfcCartesianPoint origin;
	IfcDirection x_axis;
	IfcDirection z_axis;

	@BeforeAll
	static void metadata() throws Exception {
		mdm = new MetaDataManager(Files.createTempDirectory("mdm"));
		mdm.init();
	}

	@BeforeEach
	void model() throws Exception {
		model = new BasicIfcModel(mdm.getPackageMetaData("ifc2x3tc1"), null);
		transform = new Transform(new ModelHelper(mdm, model));
		// The origin (100, 200, 300) and both axes are added to the model up front, so assertSame
		// can check that do_thing stores these very objects.
		origin = point(model, 100, 200, 300);
		x_axis = direction(model, 1, 0, 0);
		z_axis = direction(model, 0, 0, 1);
	}

	@Test
	void translate_adds_a_shifted_point_and_keeps_the_input() throws Exception {
		IfcCartesianPoint input = point(model, 1000, 0, 0);
		IfcCartesianPoint moved = transform.translate(input, 9000., -300., 77.);
		assertEquals(List.of(10000., -300., 77.), moved.getCoordinates());
		// The result must be in the model while the input still reads (1000, 0, 0), so translate
		// makes a new point instead of editing the input in place.
		assertTrue(model.contains(moved));
		assertEquals(List.of(1000., 0., 0.), input.getCoordinates());
	}

	@Test
	void do_thing_moves_a_plain_product_or_gives_null_without_placement() throws Exception {
		IfcWall wall = placed(model, IfcWall.class, 5, 5, 5);
		IfcAxis2Placement3D placement = transform.do_thing(wall, origin, x_axis, z_axis);
		// do_thing returns the wall's existing relative placement object, not a new one, with its
		// location now set to origin.
		assertSame(((IfcLocalPlacement) wall.getObjectPlacement()).getRelativePlacement(), placement);
		assertSame(origin, placement.getLocation());
		// A product created without any object placement, whether a wall or a site, yields null.
		assertNull(transform.do_thing(model.createAndAdd(IfcWall.class), origin, x_axis, z_axis));
		assertNull(transform.do_thing(model.createAndAdd(IfcSite.class), origin, x_axis, z_axis));
	}

	@Test
	void do_thing_on_a_site_shifts_each_level_below_it() throws Exception {
		IfcSite site = placed(model, IfcSite.class, 0, 0, 0);
		IfcBuilding building = placed(model, IfcBuilding.class, 0, 0, 0);
		IfcBuildingStorey storey = placed(model, IfcBuildingStorey.class, 0, 0, 0);
		IfcWall wall = placed(model, IfcWall.class, 0, 0, 0);
		aggregate(model, site, building);
		aggregate(model, building, storey);
		contain(model, storey, wall);

		IfcAxis2Placement3D placement = transform.do_thing(site, origin, x_axis, z_axis);
		assertSame(origin, placement.getLocation());
		assertSame(z_axis, placement.getAxis());
		assertSame(x_axis, placement.getRefDirection());
		// Expected offsets grow one step per level: the building is origin + (9000, -300, 77) =
		// (9100, -100, 377), the storey adds that step again for (18100, -400, 454), and the
		// contained wall adds it once more for (27100, -700, 531).
		assertEquals(List.of(9100., -100., 377.), location(building));
		assertEquals(List.of(18100., -400., 454.), location(storey));
		assertEquals(List.of(27100., -700., 531.), location(wall));
	}

	@Test
	void transformer_moves_what_a_storey_contains_but_not_a_project() throws Exception {
		IfcBuildingStorey storey = placed(model, IfcBuildingStorey.class, 0, 0, 0);
		IfcWall wall = placed(model, IfcWall.class, 0, 0, 0);
		contain(model, storey, wall);

		// For a storey, transformer returns null and leaves the storey at (0, 0, 0), while the
		// wall it contains ends up exactly at origin.
		assertNull(transform.transformer(storey, origin, x_axis, z_axis));
		assertEquals(List.of(0., 0., 0.), location(storey));
		assertEquals(List.of(100., 200., 300.), location(wall));

		// Once an IfcProject is aggregated under the storey, the test expects transformer to throw
		// ClassCastException.
		aggregate(model, storey, model.createAndAdd(IfcProject.class));
		assertThrows(ClassCastException.class, () -> transform.transformer(storey, origin, x_axis, z_axis));
	}
}
