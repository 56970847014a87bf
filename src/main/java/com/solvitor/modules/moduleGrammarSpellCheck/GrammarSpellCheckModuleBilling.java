package com.solvitor.modules.moduleGrammarSpellCheck;

import com.solvitor.modules.ModuleBaseBilling;

/**
 * Billing of the grammar and spell check module; the base class bills the plan's items, the
 * per-check item counted from the billable rows of grammarspellcheckcall.
 */
public class GrammarSpellCheckModuleBilling extends ModuleBaseBilling {

	public GrammarSpellCheckModuleBilling() {
		// Ties the base billing to the grammar check module id, 15.
		super(GrammarSpellCheckModule.MODULE_GRAMMAR_SPELL_CHECK);
	}
}
