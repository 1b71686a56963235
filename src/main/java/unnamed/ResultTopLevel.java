/*
 * Registers the make_query macro class through the Extensions annotation.
 */
package unnamed;

@org.mirah.macros.anno.Extensions(macros = {"unnamed.ResultTopLevel$Extensions$make_query"})
public class ResultTopLevel {

}
