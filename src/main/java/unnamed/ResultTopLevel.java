package unnamed;

public class ResultTopLevel {

}
