package DisplayGUI;

/**
 * The type of RxThresholdData's config field. Nothing in these files calls it, so it has no
 * members.
 */
public interface ConfigurationInterface
{
}
