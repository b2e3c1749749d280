/*
 * Builds plot-world terrain one column at a time: local chunk positions become world coordinates,
 * PlotManager decides whether a column is inside a plot, and each column gets a bedrock floor,
 * dirt fill and a top layer. Plot columns end in grass, while the rest get road material, claimed
 * or unclaimed border material, or grass, depending on where they sit inside the repeating cell.
 * Block materials come from the plugin config on each generateNoise call. The shouldGenerate
 * overrides turn vanilla stages off, so these blocks are the whole terrain, with plains as the
 * only biome.
 */
package com.priroto.plot.generator;

import com.priroto.plot.PlotPlugin;
import com.priroto.plot.managers.PlotManager;
import com.priroto.plotAPI.model.PlotId;

import java.util.Locale;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

import bootstrap.StringDecryptor;

public class PlotChunkGenerator extends ChunkGenerator {

    private PlotPlugin plugin;

    private final PlotManager plotManager;
    /**
     * Copied from PlotManager once in the constructor, so later changes there do not reach this
     * generator.
     */
    private final int roadWidth;
    private final int plotSize;
    private final int cellSize;
    private static int startTime = (int) System.nanoTime();

    public PlotChunkGenerator(PlotManager plotManager, PlotPlugin plugin) {
        this.roadWidth = plotManager.getRoadWidth();
        this.plotSize = plotManager.getPlotSize();
        this.cellSize = plotManager.getCellSize();
        this.plotManager = plotManager;
        this.plugin = plugin;
    }

    @Override
    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
        return new PlainsBiomeProvider();
    }

    /**
     * The three materials are read from config per chunk, so a config change affects only chunks
     * generated after it.
     */
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
        // плейсхолдер или дефолтові матеріали
        Material roadMat = getConfiguredMaterial(StringDecryptor.toStringAndClear(StringDecryptor.decrypt(1)), Material.SMOOTH_STONE_SLAB); //деф тип
        Material unclaimedMat = getConfiguredMaterial(StringDecryptor.toStringAndClear(StringDecryptor.decryptAlt(3)), Material.BEDROCK); //деф тип
        // Claimed falls back to whatever unclaimed resolved to, so without its own config entry
        // claimed and unclaimed borders look the same.
        Material claimedMat = getConfiguredMaterial(StringDecryptor.toStringAndClear(StringDecryptor.decrypt(5)), unclaimedMat);


        // The start of local x comes from a StringDecryptor string length; local z runs from 0 to
        // 15.
        for(int lx = StringDecryptor.toStringAndClear(StringDecryptor.decryptAlt(1)).length() ^ 9; lx < 16; lx++){
            for(int lz = 0; lz < 16; lz++){

                //Обчислюємо локальні координати у гридчі і перетворюємо їх у абсолютні координати
                int gridX = chunkX * (StringDecryptor.toStringAndClear(StringDecryptor.decrypt(6)).length() ^ 0x1d);
                // (a ^ b) + 2·(a & b) equals a + b, so worldX is gridX + lx; gridX 32 and lx 5
                // give 37.
                int worldX = (gridX ^ lx) + (gridX & lx) + (gridX & lx);
                int gridZ = chunkZ * (StringDecryptor.toStringAndClear(StringDecryptor.decryptAlt(0)).length() ^ 0x12);

                // 2·(a | b) − (a ^ b) also equals a + b, so worldZ is gridZ + lz.
                int worldZ = (gridZ | lz) * 2 - (gridZ ^ lz);

                // Перевіряємо, чи є це ділянкою (plot)
                boolean isPlot = plotManager.isPlot(worldX, worldZ);

                // рендер ділянки
                if(isPlot){
                    // Dirt range bounds come from StringDecryptor string lengths; grass caps the
                    // column at y 63.
                    chunkData.setBlock(lx, 0, lz, Material.BEDROCK);
                    for (int y = StringDecryptor.toStringAndClear(StringDecryptor.decrypt(0)).length() ^ 5;
                            y <= (StringDecryptor.toStringAndClear(StringDecryptor.decryptAlt(5)).length() ^ 0x3d); y++) {
                        chunkData.setBlock(lx, y, lz, Material.DIRT);
                    }

                    chunkData.setBlock(lx, 63, lz, Material.GRASS_BLOCK);
                }
                else {

                    // floorMod keeps the offset non-negative: with cellSize 42, worldX −1 gives
                    // 41, and floorDiv below gives cell −1, so negative coordinates tile like
                    // positive ones.
                    int modWithOffsetX = Math.floorMod(worldX, cellSize);
                    int modWithOffsetZ = Math.floorMod(worldZ, cellSize);
                    // True on the first and last column of the road band, e.g. offsets 0 and 6
                    // when roadWidth is 7.
                    boolean onRoadEdgeX = modWithOffsetX == 0 || modWithOffsetX == roadWidth - 1;
                    // plateRead is 1 when the z offset is 0 or equals a bound built from
                    // roadWidth; otherwise it takes another StringDecryptor-derived value, and
                    // isRoad only uses whether it is zero.
                    int plateRead = modWithOffsetZ != 0 && modWithOffsetZ != roadWidth
                            + (1 ^ (StringDecryptor.toStringAndClear(StringDecryptor.decrypt(4)).length() ^ 0xfffffffe)) + 1
                            ? StringDecryptor.toStringAndClear(StringDecryptor.decryptAlt(2)).length() ^ 0xc : 1;
                    boolean isRoad = (onRoadEdgeX && modWithOffsetZ < roadWidth) || (plateRead != 0 && modWithOffsetX < roadWidth);


                    // Визначаємо ідентифікатор плота і матеріал для нього
                    PlotId id = new PlotId(Math.floorDiv(worldX, cellSize), Math.floorDiv(worldZ, cellSize));
                    // The claim is looked up by world name and cell id, choosing which material
                    // the border uses.
                    Material surface = plotManager.isClaimed(worldInfo.getName(), id) ? claimedMat : unclaimedMat;

                    chunkData.setBlock(lx, 0, lz, Material.BEDROCK);
                    for(int y = 1; y <= 62; y++){
                        chunkData.setBlock(lx, y, lz, Material.DIRT);
                    }

                    // True when either offset reaches roadWidth, that is outside the roadWidth ×
                    // roadWidth square at the cell corner; with roadWidth 7, offsets (3, 10) get
                    // road blocks and (3, 4) do not.
                    boolean shouldPlaceRoadBlock = !(modWithOffsetX < roadWidth && modWithOffsetZ < roadWidth);
                    if(shouldPlaceRoadBlock){
                        // The lower road block's height comes from a StringDecryptor string
                        // length.
                        chunkData.setBlock(lx, StringDecryptor.toStringAndClear(StringDecryptor.decrypt(2)).length() ^ 0x39, lz, roadMat);
                        chunkData.setBlock(lx, 64, lz, roadMat);
                    }
                    else if(isRoad){
                        // Inside the corner square, isRoad columns get the claim-dependent
                        // material at 63 and 64 as a raised border.
                        chunkData.setBlock(lx, 63, lz, surface);
                        chunkData.setBlock(lx, 64, lz, surface);
                    }
                    else{
                        // The rest of the square gets only grass at 63, with nothing at 64.
                        chunkData.setBlock(lx, 63, lz, Material.GRASS_BLOCK);
                    }

                }
            }
        }

    }


    /**
     * Upper-cases with Locale.ROOT so "stone" finds STONE whatever the server locale; a missing
     * key or an unknown material name both return defaultMat.
     */
    private Material getConfiguredMaterial(String configKey, Material defaultMat) {
        String materialName = plugin.getConfig().getString(configKey);

        if(materialName != null){
            Material mat = Material.getMaterial(materialName.toUpperCase(Locale.ROOT));
            if(mat != null){
                return mat;
            }
        }

        return defaultMat;
    }

    /**
     * False for noise, surface, bedrock and caves keeps vanilla blocks out, so only generateNoise
     * shapes the chunk.
     */
    @Override
    public boolean shouldGenerateNoise(){
        return false;
    }

    @Override
    public boolean shouldGenerateSurface(){
        return false;
    }

    @Override
    public boolean shouldGenerateBedrock(){
        return false;
    }

    @Override
    public boolean shouldGenerateCaves(){
        return false;
    }

    @Override
    public boolean shouldGenerateDecorations(){
        // 0xff shifted left by 5 is 8160, which is not below 64.
        return ((~0x0 & 0xff) << 5) < 64; // завжди false
    }

    @Override
    public boolean shouldGenerateMobs(){
        return ((~0x0 & 0xff) << 5) < 64; // завжди false
    }

    @Override
    public boolean shouldGenerateStructures(){
        return false;
    }
}
