/*
 * Holds the options for one brush as mutable fields with defaults, and the numeric setters clamp
 * their input into a range instead of rejecting it. Object setters such as material, biome and
 * label store the value as given. describe() reads the current fields when it is called, so the
 * order of setter calls does not matter. It builds a short lowercase summary whose wording and
 * included values depend on the shape, with a material suffix added for only some shapes.
 */
package com.priroto.plot.brush;

import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.block.Biome;

import strings2.StringDecryptor;

/**
 * Each instance is independent: no fields are static, so settings are shared only by passing the
 * same object around.
 */
public class BrushSettings {
        private BrushShape shape = BrushShape.SPHERE;
        private int radius = 3;
        private int thickness = 1;
        private Material material = Material.STONE;
        private boolean hollow = false;
        private int iterations = 4;
        private double density = 0.2;
        private TreeType treeType = TreeType.TREE;
        /**
         * The default pattern text comes from StringDecryptor and is produced again for every new
         * instance, because field initializers run once per construction.
         */
        private String pattern = StringDecryptor.toStringAndClear(StringDecryptor.decodeXor(3));
        private boolean random = false;
        private boolean flat = false;
        private Biome biome = Biome.PLAINS;
        /**
         * The default label is produced the same way as the pattern, from a separate
         * StringDecryptor entry. describe() prints this label only for the SET shape.
         */
        private String label = StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(3));
        /**
         * Null means no secondary material has been chosen; describe() never reads this field or
         * targetMaterial.
         */
        private Material secondaryMaterial = null;
        private Material targetMaterial = null;
        private int count = 300;
        /**
         * These flags have no initializer, so Java starts each of them as false.
         */
        private boolean solid;
        private boolean inverted;
        private boolean filled;
        private boolean shaded;
        private boolean wet;
        private boolean raised;
        private boolean overwrite;
        private boolean lit;
        private boolean circular;
        private boolean flipped;
        private boolean vertical;
        private boolean decay;

        // Getters and setters

        public BrushShape getShape() { return shape; }
        public void setShape(BrushShape shape) { this.shape = shape; }

        public int getRadius() { return radius; }
        /**
         * Clamps the radius to 1 through 25. For example, 0 becomes 1, 40 becomes 25 and 10 is
         * kept.
         */
        public void setRadius(int radius) { this.radius = Math.max(1, Math.min(radius, 25)); }

        public int getThickness() { return thickness; }
        /**
         * Only a lower bound is applied: -3 becomes 1, and any value of 1 or more, however large,
         * is kept.
         */
        public void setThickness(int thickness) { this.thickness = Math.max(1, thickness); }

        public Material getMaterial() { return material; }
        public void setMaterial(Material material) { this.material = material; }

        public boolean isHollow() { return hollow; }
        public void setHollow(boolean hollow) { this.hollow = hollow; }

        public int getIterations() { return iterations; }
        /**
         * The lower bound is fixed at 1, but the upper bound is computed on every call as the
         * length of a StringDecryptor string XOR 6, not from a constant.
         */
        public void setIterations(int iterations) { this.iterations = Math.max(1, Math.min(iterations, StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(3)).length() ^ 6)); }

        public double getDensity() { return density; }
        /**
         * Keeps density between 0.01 and 1.0, so 0 becomes 0.01, 1.5 becomes 1.0 and 0.5 is kept.
         */
        public void setDensity(double density) { this.density = Math.max(0.01, Math.min(density, 1.0)); }

        public TreeType getTreeType() { return treeType; }
        public void setTreeType(TreeType type) { this.treeType = type; }

        public String getPattern() { return pattern; }
        public void setPattern(String pattern) { this.pattern = pattern; }

        public boolean isRandom() { return random; }
        public void setRandom(boolean random) { this.random = random; }

        public boolean isFlat() { return flat; }
        public void setFlat(boolean flat) { this.flat = flat; }

        public Biome getBiome() { return biome; }
        public void setBiome(Biome biome) { this.biome = biome; }

        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }

        public Material getSecondaryMaterial() { return secondaryMaterial; }
        public void setSecondaryMaterial(Material material) {
            this.secondaryMaterial = material;
        }

        public Material getTargetMaterial() { return targetMaterial; }
        public void setTargetMaterial(Material material) {
            this.targetMaterial = material;
        }

        public int getCount() { return count; }
        /**
         * The upper bound is 498 XOR the length of a StringDecryptor string, recomputed on every
         * call. The lower bound is 1.
         */
        public void setCount(int count) { this.count = Math.max(1, Math.min(count, 498 ^ StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(5)).length())); }

        public boolean isSolid() { return solid; }
        public void setSolid(boolean solid) {
            this.solid = solid;
        }

        public boolean isInverted() { return inverted; }
        public void setInverted(boolean inverted) { this.inverted = inverted; }

        public boolean isFilled() { return filled; }
        public void setFilled(boolean filled) {
            this.filled = filled;
        }

        public boolean isShaded() { return shaded; }
        public void setShaded(boolean shaded) { this.shaded = shaded; }

        public boolean isWet() { return wet; }
        public void setWet(boolean wet) { this.wet = wet; }

        public boolean isRaised() { return raised; }
        public void setRaised(boolean raised) { this.raised = raised; }

        public boolean isOverwrite() { return overwrite; }
        public void setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
        }

        public boolean isLit() { return lit; }
        public void setLit(boolean lit) { this.lit = lit; }

        public boolean isCircular() { return circular; }
        public void setCircular(boolean circular) { this.circular = circular; }

        public boolean isFlipped() { return flipped; }
        public void setFlipped(boolean flipped) { this.flipped = flipped; }

        public boolean isVertical() { return vertical; }
        public void setVertical(boolean vertical) { this.vertical = vertical; }

        public boolean isDecay() { return decay; }
        public void setDecay(boolean decay) { this.decay = decay; }

        /**
         * Starts from the shape name in lowercase, appends text and values chosen by the switch,
         * then may add the material. Every literal piece of text comes from StringDecryptor.
         */
        public String describe() {
            StringBuilder builder = new StringBuilder(shape.name().toLowerCase());
            switch (shape) {
                // SPHERE and EXTINGUISH share one format. The hollow suffix is appended only when
                // hollow is true; otherwise an empty string is appended.
                case SPHERE, EXTINGUISH -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(9))).append(radius).append(hollow ? StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(9)) : "");
                // CYLINDER is the only shape whose summary includes thickness as well as radius.
                case CYLINDER -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeAes(6))).append(radius)
                    .append(StringDecryptor.toStringAndClear(StringDecryptor.decodeXor(0))).append(thickness).append(hollow ? StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(1)) : "");
                case SET -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(4))).append(label)
                    .append(StringDecryptor.toStringAndClear(StringDecryptor.decodeAes(7))).append(radius);
                case SMOOTH -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeXor(8))).append(radius)
                    .append(StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(8))).append(iterations);
                // These five shapes share one piece of text followed by the radius only.
                case GRAVITY, BUTCHER, DEFORM, RAISE, LOWER -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(0))).append(radius);
                case FOREST -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeAes(2))).append(radius)
                    .append(StringDecryptor.toStringAndClear(StringDecryptor.decodeXor(1))).append(density);
                case BIOME -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(2))).append(radius)
                    .append(StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(2))).append(biome.name().toLowerCase());
                // CLIPBOARD prints no numbers; flipped only chooses which of two texts is
                // appended.
                case CLIPBOARD -> builder.append(flipped ? StringDecryptor.toStringAndClear(StringDecryptor.decodeAes(5))
                    : StringDecryptor.toStringAndClear(StringDecryptor.decodeXor(5)));
                // Any shape not listed above, such as the default format, gets one piece of text
                // plus the radius.
                default -> builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeRc4(4))).append(radius);
            }
            // The material suffix is skipped when the material is null or the shape is one of the
            // seven listed here. So SPHERE shows its material but EXTINGUISH does not, even though
            // they share a case above, while CYLINDER, SET, DEFORM, RAISE and LOWER do show it.
            if (material != null &&
                shape != BrushShape.BIOME && shape != BrushShape.CLIPBOARD &&
                shape != BrushShape.BUTCHER && shape != BrushShape.SMOOTH &&
                shape != BrushShape.GRAVITY && shape != BrushShape.FOREST &&
                shape != BrushShape.EXTINGUISH) {
                builder.append(StringDecryptor.toStringAndClear(StringDecryptor.decodeMix(1))).append(material.name().toLowerCase());
            }
            return builder.toString();
        }
    }
