package callback;

/**
 * Default ContributionListener used by the contribution forms.
 */
public class ContributionListenerImpl implements ContributionListener {
}
