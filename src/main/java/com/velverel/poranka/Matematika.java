package com.velverel.poranka;

import com.udojava.evalex.Expression;

// The evaluator of the calculator's formulas; EvalEx's Expression does all the work.
public class Matematika extends Expression {

	public Matematika(String expression) {
		super(expression);
	}
}
