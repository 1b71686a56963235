/*
 * Walks the spatial tree of an IFC2x3 model down from one spatial element and shifts the
 * placements it finds by an accumulated origin. transformer hands each contained element and each
 * decomposing object to do_placement. Spatial children recurse back into transformer with the
 * incoming origin plus their own old location. Other products with a 3D relative placement get the
 * incoming origin added to their location, and spaces also have their bounding box corners moved.
 * The point helpers never change their inputs; each builds a new three-coordinate point in the
 * helper's target model.
 */
package unnamed;

import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcBoundingBox;
import org.bimserver.models.ifc2x3tc1.IfcCartesianPoint;
import org.bimserver.models.ifc2x3tc1.IfcDirection;
import org.bimserver.models.ifc2x3tc1.IfcLocalPlacement;
import org.bimserver.models.ifc2x3tc1.IfcObjectDefinition;
import org.bimserver.models.ifc2x3tc1.IfcProduct;
import org.bimserver.models.ifc2x3tc1.IfcProductDefinitionShape;
import org.bimserver.models.ifc2x3tc1.IfcProductRepresentation;
import org.bimserver.models.ifc2x3tc1.IfcRelContainedInSpatialStructure;
import org.bimserver.models.ifc2x3tc1.IfcRelDecomposes;
import org.bimserver.models.ifc2x3tc1.IfcRepresentationItem;
import org.bimserver.models.ifc2x3tc1.IfcShapeAspect;
import org.bimserver.models.ifc2x3tc1.IfcShapeModel;
import org.bimserver.models.ifc2x3tc1.IfcShapeRepresentation;
import org.bimserver.models.ifc2x3tc1.IfcSpace;
import org.bimserver.models.ifc2x3tc1.IfcSpatialStructureElement;
import org.bimserver.plugins.ModelHelper;

public class Transform {

    /**
     * Holds the target model in which every new point is created.
     */
    private ModelHelper modelHelper;

    public Transform(ModelHelper modelHelper)
    {
        this.modelHelper = modelHelper;
    }
    
    public Object do_placement(IfcProduct child, IfcCartesianPoint origin_point, IfcDirection x_axis, IfcDirection z_axis) throws IfcModelInterfaceException
    {
        // Spatial elements, spaces included, must have an IfcLocalPlacement with an
        // IfcAxis2Placement3D relative placement, or the casts below throw.
        if (child instanceof IfcSpatialStructureElement)
        {
            IfcAxis2Placement3D child_placement = (IfcAxis2Placement3D)
                    ((IfcLocalPlacement)child.getObjectPlacement())
                    .getRelativePlacement();
            IfcCartesianPoint old_origin_point = child_placement.getLocation();
            IfcDirection old_x_axis = child_placement.getRefDirection();
            IfcDirection old_z_axis = child_placement.getAxis();

            // This is the origin for the whole subtree. For example, incoming (0,0,0) and a storey
            // at (0,0,3) give (0,0,3) to everything under that storey. Only the incoming axes are
            // passed down.
            IfcCartesianPoint new_origin_point = plus(origin_point, old_origin_point);
            IfcDirection new_x_axis = x_axis;
            IfcDirection new_z_axis = z_axis;

            // Recurse into children
            transformer((IfcSpatialStructureElement) child, new_origin_point, new_x_axis, new_z_axis);

            // The recursion has already run with the location read earlier, so these setters do
            // not affect the children. The element itself then takes the incoming origin point
            // object, which is shared with its siblings, along with the incoming axes.
            child_placement.setLocation(origin_point);
            child_placement.setAxis(z_axis);
            child_placement.setRefDirection(x_axis);

            // Transform the spaces
            if (child instanceof IfcSpace) {
                // The box is shifted by the space's old location, not by the accumulated origin.
                do_bounding_box((IfcSpace) child, old_origin_point);
            }

        } else if (((IfcLocalPlacement)child.getObjectPlacement()).getRelativePlacement() instanceof IfcAxis2Placement3D) {
            // The condition casts the placement to IfcLocalPlacement first, so any other placement
            // type throws. Other products keep their axes and only their location moves: incoming
            // (0,0,3) plus current (1,2,0) gives (1,2,3).
            IfcAxis2Placement3D child_placement = (IfcAxis2Placement3D)
                    ((IfcLocalPlacement)child.getObjectPlacement())
                            .getRelativePlacement();

            IfcCartesianPoint current_point = child_placement.getLocation();

            IfcCartesianPoint new_point = plus(origin_point, current_point);

            child_placement.setLocation(new_point);
            // Only this branch returns a value; every other path returns null.
            return child_placement;
        }


        // Spatial elements end here, and so do products whose relative placement is not 3D, which
        // are left unchanged.
        return null;
    }

    /**
     * Visits only the shape aspects of an IfcProductDefinitionShape and replaces each
     * IfcBoundingBox corner with a new point equal to the corner plus delta.
     */
    public Object do_bounding_box(IfcSpace space, IfcCartesianPoint delta) throws IfcModelInterfaceException
    {
        IfcProductRepresentation representation = space.getRepresentation();
        if (representation instanceof IfcProductDefinitionShape) {
            for(IfcShapeAspect shapeAspect : ((IfcProductDefinitionShape) representation).getHasShapeAspects()) {
                for(IfcShapeModel shape_representation : shapeAspect.getShapeRepresentations()) {
                    if (shape_representation instanceof IfcShapeRepresentation) {
                        String representation_type = ((IfcShapeRepresentation) shape_representation).getRepresentationType();
                        // The match is exact and case-sensitive, and a null representation type
                        // throws here.
                        if (representation_type.equals("BoundingBox")){
                            for(IfcRepresentationItem item : ((IfcShapeRepresentation)shape_representation).getItems()) {
                                if (item instanceof IfcBoundingBox) {
                                    // For example, corner (0,0,0) with delta (5,0,0) becomes a new
                                    // corner at (5,0,0); the old point object is not changed.
                                    IfcCartesianPoint original_corner = ((IfcBoundingBox) item).getCorner();
                                    ((IfcBoundingBox) item).setCorner(plus(original_corner, delta));
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Handles contained elements first, then decomposing objects, with the same origin and axes
     * for both. A decomposing object that is not an IfcProduct fails its cast. The method always
     * returns null.
     */
    public Object transformer(IfcSpatialStructureElement in, IfcCartesianPoint current_point, IfcDirection x_axis, IfcDirection z_axis) throws IfcModelInterfaceException
    {
        for (IfcRelContainedInSpatialStructure rel : in.getContainsElements() ) {
            for( IfcProduct product : rel.getRelatedElements() ) {
                do_placement(product, current_point, x_axis, z_axis);
            }
        }
        for (IfcRelDecomposes rel : in.getIsDecomposedBy()) {
            for( IfcObjectDefinition product : rel.getRelatedObjects() ) {
                do_placement((IfcProduct) product, current_point, x_axis, z_axis);
            }
        }
        return null;
    }

    /**
     * Adds x, y and z to the first three coordinates of a new point. The input needs at least
     * three coordinates, and a null offset throws when it is unboxed.
     */
    public IfcCartesianPoint translate (IfcCartesianPoint point, Double x, Double y, Double z) throws IfcModelInterfaceException {
        IfcCartesianPoint new_point = (IfcCartesianPoint) modelHelper.getTargetModel().createAndAdd(IfcCartesianPoint.class);
        new_point.setDim(3);
        new_point.getCoordinates().add(0,new Double(point.getCoordinates().get(0) + x));
        new_point.getCoordinates().add(1,new Double(point.getCoordinates().get(1) + y));
        new_point.getCoordinates().add(2,new Double(point.getCoordinates().get(2) + z));
        return new_point;
    }

    /**
     * Adds the first three coordinates pairwise, e.g. (1,2,0) plus (0,0,3) gives (1,2,3). A point
     * with fewer than three coordinates throws.
     */
    public IfcCartesianPoint plus (IfcCartesianPoint point1, IfcCartesianPoint point2) throws IfcModelInterfaceException {
        IfcCartesianPoint new_point = (IfcCartesianPoint) modelHelper.getTargetModel().createAndAdd(IfcCartesianPoint.class);
        new_point.setDim(3);
        new_point.getCoordinates().add(0,new Double(point1.getCoordinates().get(0) + point2.getCoordinates().get(0)));
        new_point.getCoordinates().add(1,new Double(point1.getCoordinates().get(1) + point2.getCoordinates().get(1)));
        new_point.getCoordinates().add(2,new Double(point1.getCoordinates().get(2) + point2.getCoordinates().get(2)));
        return new_point;
    }

    /**
     * Subtracts the coordinates pairwise, point1 minus point2, e.g. (1,2,3) minus (0,0,3) gives
     * (1,2,0).
     */
    public IfcCartesianPoint minus (IfcCartesianPoint point1, IfcCartesianPoint point2) throws IfcModelInterfaceException {
        IfcCartesianPoint new_point = (IfcCartesianPoint) modelHelper.getTargetModel().createAndAdd(IfcCartesianPoint.class);
        new_point.setDim(3);
        new_point.getCoordinates().add(0,new Double(point1.getCoordinates().get(0) - point2.getCoordinates().get(0)));
        new_point.getCoordinates().add(1,new Double(point1.getCoordinates().get(1) - point2.getCoordinates().get(1)));
        new_point.getCoordinates().add(2,new Double(point1.getCoordinates().get(2) - point2.getCoordinates().get(2)));
        return new_point;
    }

    public void angles (IfcDirection vector1, IfcDirection vector2) {

    }

}
