/*
 * Copies every object of the input model into the helper's target model and works only on those
 * copies afterwards. It reads the world coordinate system of the first representation context of
 * the first project and passes its origin, x-axis and z-axis to a Transform for each site, which
 * rewrites the placements below that site. The same target model is then returned.
 */
package com.quavetix.mvdlibtest;

import java.util.List;

import nz.ac.auckland.cs.QueryInterface;

import org.bimserver.emf.IdEObject;
import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.models.ifc2x3tc1.IfcAxis2Placement3D;
import org.bimserver.models.ifc2x3tc1.IfcCartesianPoint;
import org.bimserver.models.ifc2x3tc1.IfcDirection;
import org.bimserver.models.ifc2x3tc1.IfcGeometricRepresentationContext;
import org.bimserver.models.ifc2x3tc1.IfcProject;
import org.bimserver.models.ifc2x3tc1.IfcSite;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.Reporter;

import unnamed.Transform;

public class getFloorCoordinates implements QueryInterface {
    public IfcModelInterface query(IfcModelInterface model, Reporter reporter, ModelHelper modelHelper) throws IfcModelInterfaceException {
        for (IdEObject object : model.getValues()) {
            // The target model is filled only by these copies, so the lookups below depend on this
            // loop running first.
            modelHelper.copy(object, false);
        }
        IfcModelInterface new_model = modelHelper.getTargetModel();

        // get(0) throws if the copy holds no project; the first project found is the one used.
        IfcProject project = (IfcProject) new_model.getAll(IfcProject.class).get(0);
        List sites = new_model.getAll(IfcSite.class);

        // This assumes the first context is a geometric representation context whose world
        // coordinate system is a 3D axis placement; otherwise the casts throw.
        IfcGeometricRepresentationContext context = (IfcGeometricRepresentationContext) project.getRepresentationContexts().get(0);
        IfcAxis2Placement3D wcs = (IfcAxis2Placement3D) context.getWorldCoordinateSystem();
        IfcCartesianPoint wcs_origin = wcs.getLocation();
        IfcDirection wcs_x_axis = wcs.getRefDirection();
        IfcDirection wcs_z_axis = wcs.getAxis();

        Transform transform = new Transform(modelHelper);
        for (Object site : sites) {
            transform.transformer(((IfcSite) site), wcs_origin, wcs_x_axis, wcs_z_axis);
        }
        return modelHelper.getTargetModel();
    }
}
