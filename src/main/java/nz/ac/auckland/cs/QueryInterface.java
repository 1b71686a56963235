package nz.ac.auckland.cs;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.IfcModelInterfaceException;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.Reporter;

// A query that the query engine runs on a model; written from its callers, as the engine is not served.
public interface QueryInterface {
    /**
     * RunQuery serializes whatever model this returns; the reporter only prints to standard error.
     */
    public IfcModelInterface query(IfcModelInterface model, Reporter reporter, ModelHelper modelHelper) throws IfcModelInterfaceException;
}
