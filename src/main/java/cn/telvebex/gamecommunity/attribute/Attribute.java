package cn.telvebex.gamecommunity.attribute;

/**
 * One named field of a Resource, as registered in its ResourceClass.
 */
public abstract class Attribute {
}
