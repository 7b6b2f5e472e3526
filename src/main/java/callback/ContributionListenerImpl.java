// Default ContributionListener used by the contribution forms.
package callback;

public class ContributionListenerImpl implements ContributionListener {
}
