import org.bimserver.emf.IdEObject
import org.bimserver.emf.IfcModelInterface
import org.bimserver.plugins.Reporter
import org.bimserver.plugins.ModelHelper
import org.bimserver.models.ifc2x3tc1.IfcWall
import unnamed.ResultTopLevel

ResultTopLevel.make_query("com.example", WallsOnly) do
  walls = model.getAllWithSubTypes(IfcWall.class)
  reporter.info "walls: #{walls.size}"
  walls.each { |wall: IdEObject| modelHelper.copy(wall, false) }
  modelHelper.getTargetModel
end
