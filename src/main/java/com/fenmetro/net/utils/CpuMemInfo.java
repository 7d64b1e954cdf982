/*
 * Singleton that formats host memory, swap and CPU usage as short log strings, reading them
 * through one shared Sigar instance. Both methods clear and refill the same StringBuilder, then
 * return its contents with toString.
 */
package com.fenmetro.net.utils;

import com.fenmetro.net.global.Global;

import java.text.DecimalFormat;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.Swap;

/**
 * CPU和内存使用监测
 */
public class CpuMemInfo
{
    private static final CpuMemInfo instance = new CpuMemInfo();

    private static final Sigar sigar = new Sigar();

    private final StringBuilder sb = new StringBuilder(32);

    /**
     * "#.00" always prints two decimals and no leading zero below one, so 0.5 prints as ".50".
     */
    private final DecimalFormat df = new DecimalFormat("#.00");

    /**
     * 获取CpuMemInfo实例
     * 
     * @return CpuMemInfo实例
     */
    public static CpuMemInfo getInstance()
    {
        return instance;
    }

    /**
     * 内存使用详细信息
     * 
     * @return 内存使用详细信息
     * @throws SigarException 异常
     */
    public String memoryInfo() throws SigarException 
    {
        Mem mem = sigar.getMem();
        sb.setLength(0);
        // Integer division by 1024*1024 turns bytes into whole megabytes, e.g. 1610612736 bytes
        // print as 1536M.
        sb.append("  Used:")
                           .append(mem.getUsed() / (1024 * 1024))
                           .append("M")
                           .append(Global.LOGSPACE)
                           .append(df.format(mem.getUsedPercent()))
                           .append("%")
                           .append(Global.LOGSPACE);
        Swap swap = sigar.getSwap();
        // Swap percent is worked out here from used and total as a double; with no swap at all, 0
        // * 100.0 / 0 gives NaN rather than throwing.
        sb.append(" Swap:")
                           .append(swap.getUsed() / (1024 * 1024))
                           .append("M")
                           .append(Global.LOGSPACE)
                           .append(df.format(swap.getUsed() * 100.0 / swap.getTotal()))
                           .append("%");
        return sb.toString();
    }

    /**
     * CPU使用详细信息
     * 
     * @return CPU使用详细信息
     * @throws SigarException 异常
     */
    public String cpuInfo() throws SigarException
    {
        CpuPerc[] cpuList = sigar.getCpuPercList();
        sb.setLength(0);
        double count = 0;
        for (CpuPerc cpu : cpuList)
        {
            count += cpu.getCombined();
        }
        // Averages the combined load over all CPUs, e.g. 0.5 and 0.3 on two cores give 0.4, which
        // CpuPerc.format prints as a percentage.
        sb.append(CpuPerc.format(count / cpuList.length));
        return sb.toString();
    }
}
