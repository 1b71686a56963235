/*
 * Expands a static make_query macro call into a package node holding a generated class that
 * implements QueryInterface. expand takes the package name, the class-name node and the block from
 * the call site by position and passes them to _expand. _expand splices the name and the block
 * body into a quoted class template, so the block body becomes the body of query.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import mirah.lang.ast.Block;
import mirah.lang.ast.CallSite;
import mirah.lang.ast.Node;
import mirah.lang.ast.NodeList;
import mirah.lang.ast.SimpleString;

import org.mirah.macros.Macro;
import org.mirah.macros.anno.MacroArgs;
import org.mirah.macros.anno.MacroDef;

@MacroDef(
    name="make_query",
    isStatic=true,
    arguments = @MacroArgs(
        required={"mirah.lang.ast.SimpleString",
                  "mirah.lang.ast.Node",
                  "mirah.lang.ast.Block",
                 }))
public class ResultTopLevel$Extensions$make_query implements Macro {
    private CallSite call;
    private org.mirah.macros.Compiler mirah;

    public ResultTopLevel$Extensions$make_query(org.mirah.macros.Compiler mirah, CallSite call) {
        this.mirah = mirah;
        this.call = call;
    }

    public Node _expand(SimpleString package_name, Node mvd_name, Block block_query) {
        // The list order must match the order of the backquoted holes in the template: first
        // mvd_name, then the block body.
        List list2 = new ArrayList(2);
        list2.add(mvd_name);
        list2.add(block_query.body());
        return new mirah.lang.ast.Package(package_name, mirah.deserializeAst("com/quavetix/mvdlibtest/result.mirah", 11, 5, "class `mvd_name`\n      implements nz.ac.auckland.cs.QueryInterface\n\n      def initialize()\n        super()\n      end\n      \n      def query(model: IfcModelInterface, reporter: Reporter, modelHelper: ModelHelper): IfcModelInterface\n        `block_query.body`\n      end\n    end", list2));
    }
    public Node expand() {
        return _expand((SimpleString)call.parameters().get(0), call.parameters().get(1), call.block());
    }
    // Collects call parameters from index _count onward into an array of the given type, with one
    // extra final slot for the block when there is one. For example, 5 parameters, _count 2 and a
    // block give an array of length 4: parameters 2 to 4 fill slots 0 to 2 and the block fills
    // slot 3. type.cast throws if an element is not of that type.
    public Object _varargs(int _count, Class type) {
        NodeList parameters = call.parameters();
        Block _block = call.block();
        int _vargs_size = (parameters.size() - _count);
        Object _vargs = (_block != null) ? Array.newInstance(type, _vargs_size+1) : Array.newInstance(type, _vargs_size);
        if (_block!= null) {
            Array.set(_vargs, _vargs_size, type.cast(_block));
        }
        while (_vargs_size > 0) {
            --_vargs_size;
            Array.set(_vargs, _vargs_size, type.cast(parameters.get(_count + _vargs_size)));
        }
        return _vargs;
    }
    // Asks the scope of this call site for a temporary name built on "$gensym".
    public String gensym() {
        return mirah.scoper().getScope(call).temp("$gensym");
    }

}
