/*
 * Lifecycle a rule implementation exposes: replace its Rule, then turn its behaviour on and off.
 */
package co.dorlevo.android.rules;

import co.dorlevo.android.data.Rule;

public interface RuleController {
	void setRule(Rule rule);
	void enable();
	void disable();
}
