/*
 * Dashboard card that draws the gender distribution of a group of people as a pie chart. initData
 * checks view permission, reads the person ids that the parent view cached under perIds, and has
 * buildData count people for each enabled gender. AppWorkbenchService then styles the legend and
 * tooltip and builds the series. Any path with nothing to show clears the chart and refreshes it.
 */
package kd.tdc.talp.formplugin.web.analysis.card;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.PieChart;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.application.external.ExternalService;
import kd.tdc.talp.formplugin.formservice.AppWorkbenchService;
import kd.tdc.talp.formplugin.web.workbench.CardCommonPlugin;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;

/**
 * 性别分布卡片
 */
public class SexDistributionPlugin extends CardCommonPlugin {
    private static final Log LOG = LogFactory.getLog(SexDistributionPlugin.class);

    @Override
    protected void initData() {
        PieChart pieChartAp = this.getControl("piechartap");
        boolean hasViewCardPerm = hasViewCardPerm();
        // Without permission, the data panel is hidden and only the no-permission panel shows;
        // with it, the reverse.
        if (!hasViewCardPerm) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            getView().setVisible(false, "data_flex");
            return;
        }
        getView().setVisible(false, "no_view_flex");

        //获取人员Id集合
        IFormView parentView = getView().getParentView();
        IPageCache parentPageCache = parentView.getPageCache();
        String perIdsStr = parentPageCache.get("perIds");
        // A missing or empty cache entry is taken as an empty list without deserializing the
        // Base64 value.
        List<Long> perListIds = HRStringUtils.isEmpty(perIdsStr) ? Lists.newArrayList() : (List<Long>) SerializationUtils.deSerializeFromBase64(perIdsStr);
        if (CollectionUtils.isEmpty(perListIds)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        Map<String, Integer> dataMap = buildData(perListIds);
        if (CollectionUtils.isEmpty(dataMap)) {
            pieChartAp.clearData();
            getView().updateView("piechartap");
            return;
        }
        //自定义样式
        AppWorkbenchService.customLegendStyle(pieChartAp, dataMap);
        AppWorkbenchService.customTooltip(pieChartAp);
        //设置系列数据
        String seriesName = ResManager.loadKDString("性别结构分布", "SexDistributionPlugin_0", "tdc-talp-formplugin");
        AppWorkbenchService.buildPieChartSeries(pieChartAp, dataMap, seriesName);

        getView().updateView("piechartap");
    }

    private Map<String, Integer> buildData(List<Long> perIds) {
        ExternalService externalService = new ExternalService();
        HrpiService hrpiService = new HrpiService();
        // Enabled gender records supply both the ids to count and the names used as chart labels.
        DynamicObject[] dys = externalService.queryEnableSex("id,name");
        List<Map<String, Object>> perInfoList = hrpiService.listBatchPropPersonAttach(perIds, "person,gender", null,
                "hrpi_pernontsprop");
        if (CollectionUtils.isEmpty(perInfoList)) {
            return Maps.newHashMap();
        }
        // Gender id mapped to a map whose keys are person ids; the inner map is used as a set, so
        // duplicate rows for one person count once per gender.
        Map<Long, Map<Long, Long>> genderGroupPerId = Maps.newHashMapWithExpectedSize(perIds.size());
        perInfoList.forEach(map-> {
            Long genderId = (Long)map.getOrDefault("gender", 0L);
            Long perId = (Long)map.getOrDefault("person", 0L);
            Map<Long, Long> objectMap = genderGroupPerId.get(genderId);
            if (CollectionUtils.isEmpty(objectMap)) {
                objectMap = Maps.newHashMap();
                genderGroupPerId.put(genderId,objectMap);
            }
            objectMap.put(perId,perId);
        });
        Map<String, Integer> dataMap = Maps.newHashMap();
        // Only enabled genders are shown, and those with no people get no key. Genders outside the
        // enabled list are never counted. Example: input ids 1, 2 and 3, with 1 and 3 under gender
        // 10 named male, give male 2.
        Arrays.stream(dys).forEach(dy -> {
            long genderId = dy.getLong("id");
            String genderName = dy.getString("name");
            Map<Long, Long> perIdMap = genderGroupPerId.get(genderId);
            if (!CollectionUtils.isEmpty(perIdMap)) {
                // Counts the input ids present in that gender's group, so rows for people outside
                // the input list are ignored.
                long perIdNum =  perIds.stream().filter(perId->!Objects.isNull(perIdMap.get(perId))).count();
                dataMap.put(genderName,Integer.valueOf(String.valueOf(perIdNum)));
            }
        });
        return dataMap;
    }

}
