/*
 * Wires one query run from three command-line arguments, in order: the query class name, the input
 * path and the output path. One metadata manager supplies the ifc2x3tc1 package metadata that the
 * deserializer, the empty target model and the model helper all share. The query gets the parsed
 * model, a reporter and that helper, and whatever model it returns is serialized. Exceptions are
 * not caught, so any failure ends main.
 */
package com.quavetix.mvdlibtest;

// Plays the part of BIMserver's query engine, which is not served: it reads an IFC2x3 file,
// runs a QueryInterface class on it and writes the model that the query returns.

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import nz.ac.auckland.cs.QueryInterface;

import org.bimserver.emf.IfcModelInterface;
import org.bimserver.emf.MetaDataManager;
import org.bimserver.emf.PackageMetaData;
import org.bimserver.ifc.BasicIfcModel;
import org.bimserver.ifc.step.deserializer.Ifc2x3tc1StepDeserializer;
import org.bimserver.ifc.step.serializer.Ifc2x3tc1StepSerializer;
import org.bimserver.plugins.ModelHelper;
import org.bimserver.plugins.PluginConfiguration;
import org.bimserver.plugins.Reporter;
import org.bimserver.plugins.objectidms.HideAllInversesObjectIDM;
import org.bimserver.plugins.serializers.ProjectInfo;

public class RunQuery {
    public static void main(String[] args) throws Exception {
        // With fewer than three arguments the run stops with status 1; any arguments past the
        // third are ignored.
        if (args.length < 3) {
            System.err.println("usage: RunQuery <query class> <input.ifc> <output.ifc>");
            System.exit(1);
        }
        // Each run works in a fresh temporary directory, and the package metadata is fetched only
        // after init.
        MetaDataManager metaDataManager = new MetaDataManager(Files.createTempDirectory("bimserver"));
        metaDataManager.init();
        PackageMetaData packageMetaData = metaDataManager.getPackageMetaData("ifc2x3tc1");

        Ifc2x3tc1StepDeserializer deserializer = new Ifc2x3tc1StepDeserializer();
        deserializer.init(packageMetaData);
        IfcModelInterface model = deserializer.read(new File(args[1]));

        // The target starts empty and is given only to the model helper; the file written is the
        // query's return value, which need not be this model.
        IfcModelInterface target = new BasicIfcModel(packageMetaData, null);
        ModelHelper modelHelper = new ModelHelper(metaDataManager,
                new HideAllInversesObjectIDM(Collections.singleton(packageMetaData.getEPackage()), packageMetaData), target);
        // Every message goes to standard error with its level as a prefix.
        Reporter reporter = new Reporter() {
            public void error(Throwable error) { System.err.println("error: " + error); }
            public void warning(String warning) { System.err.println("warning: " + warning); }
            public void info(String info) { System.err.println("info: " + info); }
        };

        // The first argument must be the fully qualified name of a class on the classpath that
        // implements QueryInterface and has an accessible no-argument constructor; otherwise
        // reflection or the cast throws out of main.
        QueryInterface query = (QueryInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        IfcModelInterface result = query.query(model, reporter, modelHelper);

        Ifc2x3tc1StepSerializer serializer = new Ifc2x3tc1StepSerializer(new PluginConfiguration());
        serializer.init(result, new ProjectInfo(), true);
        // try-with-resources closes the file even when serialization throws, so a failed run can
        // leave a partial output file.
        try (OutputStream out = new FileOutputStream(args[2])) {
            serializer.writeToOutputStream(out, null);
        }
    }
}
