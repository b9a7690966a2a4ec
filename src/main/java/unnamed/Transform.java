/*
 * Moves IFC products to a given origin and orientation by rewriting their IfcAxis2Placement3D in
 * place, walking down the spatial hierarchy. do_thing updates one product and, for a spatial
 * element, calls transformer first, which calls do_thing again for every contained or decomposing
 * child. Each level down shifts the origin by a fixed offset built by translate, which adds the
 * new point to the target model of the shared ModelHelper.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcCartesianPoint;
import org.bimserver.models.ifc2x3tc1.IfcDirection;
import org.bimserver.models.ifc2x3tc1.IfcLocalPlacement;
import org.bimserver.models.ifc2x3tc1.IfcObjectDefinition;
import org.bimserver.models.ifc2x3tc1.IfcProduct;
import org.bimserver.models.ifc2x3tc1.IfcRelContainedInSpatialStructure;
import org.bimserver.models.ifc2x3tc1.IfcRelDecomposes;
import org.bimserver.models.ifc2x3tc1.IfcSpatialStructureElement;
import org.bimserver.plugins.ModelHelper;
import org.eclipse.emf.common.util.EList;

public class Transform {

	/**
	 * Only translate uses this, to reach the target model where offset points are created.
	 */
	private ModelHelper modelHelper;

	public Transform(ModelHelper modelHelper) {
		this.modelHelper = modelHelper;
	}

	/**
	 * Moves p's placement to origin_point and returns that same placement object, changed in
	 * place. Returns null when the placement is not an IfcAxis2Placement3D, even for a spatial
	 * element.
	 */
	public IfcAxis2Placement3D do_thing(IfcProduct p, IfcCartesianPoint origin_point, IfcDirection x_axis,
			IfcDirection z_axis) throws IfcModelInterfaceException {
		IfcAxis2Placement3D placement3D;
		IfcAxis2Placement3D new_placement3D;
		// placement_of is evaluated again on the next line; both calls read the same object
		// placement.
		if (p instanceof IfcSpatialStructureElement && placement_of(p) instanceof IfcAxis2Placement3D) {
			placement3D = (IfcAxis2Placement3D) placement_of(p);

			IfcCartesianPoint point = placement3D.getLocation();
			IfcDirection refDirection = placement3D.getRefDirection();
			IfcDirection axis = placement3D.getAxis();

			// children of a spatial element are placed at a fixed offset from its origin
			IfcCartesianPoint new_origin_point = this.translate(origin_point, 9000., -300., 77.);
			// Every child gets the same offset point object and the same direction objects, and
			// the offset accumulates per level. For example, an origin of (0,0,0) gives children
			// (9000,-300,77) and grandchildren (18000,-600,154).
			IfcDirection new_x_axis = x_axis;
			IfcDirection new_z_axis = z_axis;
			transformer((IfcSpatialStructureElement) IfcSpatialStructureElement.class.cast(p), new_origin_point, new_x_axis,
					new_z_axis);

			// The children are handled before the parent's own placement is rewritten. The
			// caller's point and direction objects are stored by reference, not copied.
			placement3D.setLocation(origin_point);
			placement3D.setAxis(z_axis);
			new_placement3D = placement3D;
			placement3D.setRefDirection(x_axis);
		} else if (placement_of(p) instanceof IfcAxis2Placement3D) {
			placement3D = (IfcAxis2Placement3D) placement_of(p);
			new_placement3D = placement3D;
			new_placement3D.setLocation(origin_point);
		} else {
			new_placement3D = null;
		}
		return new_placement3D;
	}

	/** The IfcAxis2Placement3D of an IfcLocalPlacement sits in its relative placement. */
	private Object placement_of(IfcProduct p) {
		return p.getObjectPlacement() instanceof IfcLocalPlacement
				? ((IfcLocalPlacement) p.getObjectPlacement()).getRelativePlacement() : p.getObjectPlacement();
	}

	public Object transformer(IfcSpatialStructureElement e, IfcCartesianPoint origin_point, IfcDirection x_axis,
			IfcDirection z_axis) throws IfcModelInterfaceException {
		// First pass: products directly contained in e through containment relations.
		EList containedRels = (EList) e.getContainsElements();
		Iterator crel = containedRels.iterator();
		while (crel.hasNext()) {
			IfcRelContainedInSpatialStructure crels = (IfcRelContainedInSpatialStructure) crel.next();
			Iterator prods = ((EList) ((IfcRelContainedInSpatialStructure) IfcRelContainedInSpatialStructure.class
					.cast(crels)).getRelatedElements()).iterator();
			while (prods.hasNext()) {
				IfcProduct p = (IfcProduct) prods.next();
				do_thing((IfcProduct) IfcProduct.class.cast(p), origin_point, x_axis, z_axis);
			}
		}

		// Second pass: objects that decompose e, such as storeys under a building. Each is cast to
		// IfcProduct before do_thing.
		EList isDecomposedBy = (EList) e.getIsDecomposedBy();
		Iterator dep = isDecomposedBy.iterator();
		while (dep.hasNext()) {
			IfcRelDecomposes idp = (IfcRelDecomposes) dep.next();
			Iterator childrens = ((EList) ((IfcRelDecomposes) IfcRelDecomposes.class.cast(idp)).getRelatedObjects())
					.iterator();
			while (childrens.hasNext()) {
				IfcObjectDefinition child_product = (IfcObjectDefinition) childrens.next();
				do_thing((IfcProduct) IfcProduct.class.cast(child_product), origin_point, x_axis, z_axis);
			}

		}

		// The value is always null, and the placements returned by do_thing are dropped; the
		// effect is only the in-place changes.
		return null;
	}




	/**
	 * Returns a new point that is the component-wise sum of point and (x, y, z). For example,
	 * (1000, 0, 0) with (9000, -300, 77) gives (10000, -300, 77).
	 */
	public IfcCartesianPoint translate(IfcCartesianPoint point, Double x, Double y, Double z) throws IfcModelInterfaceException {

		IfcCartesianPoint new_point = (IfcCartesianPoint) this.modelHelper.getTargetModel()
				.createAndAdd(IfcCartesianPoint.class);
		new_point.setDim(3);
		
		// Reads the first three entries of point as Double, so point needs at least three
		// coordinates. The sums are appended in x, y, z order.
		List coordinates = new_point.getCoordinates();
		double sumX = (Double) point.getCoordinates().get(0) + x.doubleValue();
		coordinates.add(sumX);
		
		List coordinatesY = new_point.getCoordinates();
		double sumY = (Double) point.getCoordinates().get(1) + y.doubleValue();
		coordinatesY.add(sumY);
		
		List coordinatesZ = new_point.getCoordinates();
		double sumZ = (Double) point.getCoordinates().get(2) + z.doubleValue();
		coordinatesZ.add(sumZ);

		return new_point;
	}

}
