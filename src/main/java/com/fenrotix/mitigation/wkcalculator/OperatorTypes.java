/*
 * The kinds of operator, with None for unrecognised characters.
 */
package com.fenrotix.mitigation.wkcalculator;

public enum OperatorTypes {
    Add, 
    Minus, 
    Multiply, 
    Divide, 
    Percent, 
    StartBracket, 
    EndBracket, 
    None
}
