/*
 * Builds a site, building and storey tree holding a wall and a door in an in-memory IFC2x3 model.
 * It then passes only the site to Transform.do_thing with a new origin and x and z directions, and
 * prints each product's placement coordinates. The static helpers create every entity through the
 * model's createAndAdd, and TransformTest reuses them through a static import.
 */
package unnamed;

import java.nio.file.Files;
import java.util.List;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.emf.MetaDataManager;
import org.bimserver.ifc.BasicIfcModel;
import org.bimserver.models.ifc2x3tc1.*;
import org.bimserver.plugins.ModelHelper;

/** A caller's example: builds a small IFC2x3 tree in memory and moves its site. */
public class TransformExample {

	public static void main(String[] args) throws Exception {
		// The metadata manager must be initialised before getPackageMetaData is asked for the
		// ifc2x3tc1 package the model is built on.
		MetaDataManager mdm = new MetaDataManager(Files.createTempDirectory("mdm"));
		mdm.init();
		BasicIfcModel model = new BasicIfcModel(mdm.getPackageMetaData("ifc2x3tc1"), null);
		// Transform reaches the model only through this ModelHelper, so what it creates goes into
		// the same model as the entities below.
		Transform transform = new Transform(new ModelHelper(mdm, model));

		IfcSite site = placed(model, IfcSite.class, 0, 0, 0);
		IfcBuilding building = placed(model, IfcBuilding.class, 0, 0, 0);
		IfcBuildingStorey storey = placed(model, IfcBuildingStorey.class, 0, 0, 3000);
		IfcWall wall = placed(model, IfcWall.class, 500, 0, 0);
		IfcDoor door = placed(model, IfcDoor.class, 1500, 0, 0);
		aggregate(model, site, building);
		aggregate(model, building, storey);
		contain(model, storey, wall, door);

		// Only the site is passed; the building, storey, wall and door are linked to it solely by
		// the aggregation and containment relations built above.
		transform.do_thing(site, point(model, 1000, 2000, 0), direction(model, 1, 0, 0), direction(model, 0, 0, 1));
		for (IfcProduct p : List.of(site, building, storey, wall, door)) {
			System.out.println(p.eClass().getName() + " now at " + location(p));
		}
	}

	/**
	 * Coordinates are added one per argument in order, so with no arguments the point has an empty
	 * coordinate list.
	 */
	static IfcCartesianPoint point(IfcModelInterface model, double... xyz) throws IfcModelInterfaceException {
		IfcCartesianPoint point = model.createAndAdd(IfcCartesianPoint.class);
		for (double c : xyz) {
			point.getCoordinates().add(c);
		}
		return point;
	}

	static IfcDirection direction(IfcModelInterface model, double... ratios) throws IfcModelInterfaceException {
		IfcDirection direction = model.createAndAdd(IfcDirection.class);
		for (double r : ratios) {
			direction.getDirectionRatios().add(r);
		}
		return direction;
	}

	/** Placed the IFC way: a local placement relative to an axis placement at xyz. */
	static <T extends IfcProduct> T placed(IfcModelInterface model, Class<T> type, double... xyz)
			throws IfcModelInterfaceException {
		// Each product gets its own axis placement and local placement, and no PlacementRelTo is
		// set, so placements are not chained to a parent's.
		IfcAxis2Placement3D axis_placement = model.createAndAdd(IfcAxis2Placement3D.class);
		axis_placement.setLocation(point(model, xyz));
		IfcLocalPlacement local = model.createAndAdd(IfcLocalPlacement.class);
		local.setRelativePlacement(axis_placement);
		T product = model.createAndAdd(type);
		product.setObjectPlacement(local);
		return product;
	}

	static void aggregate(IfcModelInterface model, IfcObjectDefinition whole, IfcObjectDefinition part)
			throws IfcModelInterfaceException {
		// Each call makes a new IfcRelAggregates, so two calls with the same whole give two
		// relations rather than one relation with two parts.
		IfcRelAggregates rel = model.createAndAdd(IfcRelAggregates.class);
		rel.setRelatingObject(whole);
		rel.getRelatedObjects().add(part);
	}

	static void contain(IfcModelInterface model, IfcSpatialStructureElement structure, IfcProduct... elements)
			throws IfcModelInterfaceException {
		IfcRelContainedInSpatialStructure rel = model.createAndAdd(IfcRelContainedInSpatialStructure.class);
		rel.setRelatingStructure(structure);
		rel.getRelatedElements().addAll(List.of(elements));
	}

	static List<Double> location(IfcProduct p) {
		// Assumes the shape placed() builds: another placement type fails the casts, and a product
		// made by a bare createAndAdd has no placement and throws.
		return ((IfcAxis2Placement3D) ((IfcLocalPlacement) p.getObjectPlacement()).getRelativePlacement())
				.getLocation().getCoordinates();
	}
}
