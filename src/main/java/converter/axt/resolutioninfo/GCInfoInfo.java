package converter.axt.resolutioninfo;

/**
 * What the GC info tells the other sections; it tells them nothing yet.
 */
public class GCInfoInfo {
}
