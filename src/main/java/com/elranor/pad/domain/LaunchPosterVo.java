/*
 * An empty type with no fields, constructors or methods of its own.
 */
package com.elranor.pad.domain;

public class LaunchPosterVo {
}
