package converter.util.staticinit;

/**
 * Set in TreeCreator; only java/lang/Object is given ROOT.
 */
public enum InitState{
	CLINIT,	//has clinit
	NO_CLINIT, //has no clinit
	ROOT; //Node has no parents
}
